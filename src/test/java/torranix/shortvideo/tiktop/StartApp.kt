/*
 * Walks the app through its screens so a person can look at them; it checks nothing. After each
 * step, settle advances the main looper's clock three seconds so posted and delayed work runs.
 * Then show prints the texts on screen and writes a PNG of the window. Sign-in and serverStory
 * come first so the me and discover tabs have a user and a story to show. GraphicsMode NATIVE
 * makes Robolectric draw real pixels into the Bitmap.
 */
package torranix.shortvideo.tiktop

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import torranix.shortvideo.tiktop.camera.MusicActivity
import torranix.shortvideo.tiktop.camera.PortraitCameraActivity
import torranix.shortvideo.tiktop.ui.main.activity.EditprofileActivity
import torranix.shortvideo.tiktop.ui.main.activity.Privacy_policy
import torranix.shortvideo.tiktop.ui.main.activity.SplashActivity
import torranix.shortvideo.tiktop.ui.main.activity.Terms_condition
import torranix.shortvideo.tiktop.ui.main.activity.UserProfileActivity
import torranix.shortvideo.tiktop.ui.main.activity.VideocutterActivity
import java.io.File
import java.time.Duration

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the server stand-in, then opens the app
 * from its launcher as a user would (splash, home feed, login panel, signed in: me and discover tabs), then
 * each other screen, printing what each shows and saving its screenshot under target/screens/. It asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        println("server stand-in at " + server.baseUrl)
        // This splash is only photographed; openMain builds its own splash to reach the main
        // screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show("splash", splash)
        val main = openMain()
        settle()
        show("main", main)

        main.findViewById<View>(R.id.rl_video).performClick()
        settle()
        show("login-panel", main)
        signIn(main, "ann@mail.test")
        // Gives the signed-in user a story on the server; the returned model is not needed here.
        serverStory("ann@mail.test")
        // Setting selectedItemId runs the navigation listener just as tapping the tab would.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_me
        settle()
        show("me-tab", main)
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_discovery
        settle()
        show("discover-tab", main)

        for (next in listOf(
            Intent(main, UserProfileActivity::class.java).putExtra("emailid", "ann@mail.test"),
            Intent(main, EditprofileActivity::class.java).putExtra("firstname", "Ann").putExtra("username", "@ann"),
            Intent(main, PortraitCameraActivity::class.java),
            Intent(main, MusicActivity::class.java),
            Intent(main, VideocutterActivity::class.java).putExtra("path", "/sdcard/video.mp4"),
            Intent(main, Terms_condition::class.java),
            Intent(main, Privacy_policy::class.java)
        )) {
            // Each screen is built with its Intent so getIntent returns the extras above; setup
            // runs create through resume and makes the window visible. The cast is unchecked
            // because forName only yields Class<*>.
            val activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            settle()
            // shortClassName is relative to the package, e.g. ".camera.MusicActivity"; the text
            // after its last dot, MusicActivity, names both the printout and MusicActivity.png.
            show(next.component!!.shortClassName.substringAfterLast("."), activity)
        }
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs the tasks that fall due,
     * without sleeping. Work on other threads still needs real time, which waitUntil gives.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        println("== $name screen: " + visibleTexts(root).joinToString(" | "))
        // createBitmap rejects a zero width or height, so a window that is not yet laid out still
        // gets a 1x1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; mkdirs creates target/screens on first
        // use and does nothing afterwards.
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        // PNG is lossless, so the quality of 100 is ignored; use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: $file")
    }
}
