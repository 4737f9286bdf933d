package torranix.shortvideo.tiktop

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import torranix.shortvideo.tiktop.model.StoriesDataModel
import torranix.shortvideo.tiktop.ui.main.activity.MainActivity
import torranix.shortvideo.tiktop.ui.main.activity.SplashActivity
import torranix.shortvideo.tiktop.ui.story.StoryViewFragment
import java.io.File

/** Runs the main looper until [done] holds: answers from other threads arrive as main-thread posts. */
fun waitUntil(seconds: Long = 10, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        // done is checked before the deadline, so a condition that holds on the last pass still
        // succeeds.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // Leaves the OkHttp threads time to answer before the looper runs again.
        Thread.sleep(20)
    }
}

/** The story page the user sees in [activity]. */
fun shownStory(activity: FragmentActivity): StoryViewFragment {
    // Runs pending fragment transactions so the story pages exist before the search.
    shadowOf(Looper.getMainLooper()).idle()
    // Story pages can sit in child fragment managers, so the search goes down through every level.
    fun all(fragments: FragmentManager): List<Fragment> = fragments.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
    // Only the resumed page is the one on screen; first throws if none is resumed.
    return all(activity.supportFragmentManager).filterIsInstance<StoryViewFragment>().first { it.isResumed }
}

/** The texts a user sees on [view]: every shown TextView's text, in layout order. */
fun visibleTexts(view: View): List<String> = when {
    // isShown is false when any ancestor is hidden, so a hidden group's whole subtree is skipped.
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
    else -> emptyList()
}

/**
 * Starts the app's startup provider (its manifest's WorkManager initializer) as a device does at launch;
 * Robolectric creates manifest providers only on demand. WorkManager then lives for the whole JVM.
 */
fun startAppProviders() {
    // WorkManager stays for the whole JVM and refuses a second initialization, so the provider is
    // set up only once.
    if (WorkManagerImpl.getInstance() == null) {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "torranix.shortvideo.tiktop.androidx-startup")
    }
}

/** What every app test starts from: the server stand-in, the app's providers, nobody signed in. */
abstract class AppTest {
    val server: BackendServer = BackendServer.shared()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startFresh() {
        startAppProviders()
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
        MainActivity.login = false
        MainActivity.emailid = ""
        SplashActivity.storiesDataModelList.clear()
        SplashActivity.videolist.clear()
        // Each test has new storage folders, while FileProvider keeps the first ones it saw for the process.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * nanoTime keeps emails distinct between tests that share the one server.
     */
    fun newEmail() = "user${System.nanoTime()}@mail.test"

    /** Opens the app from its launcher: the splash loads the feed and opens the main screen. */
    fun openMain(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // Built from the splash's own intent, so main gets whatever extras the splash passes.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /** Signs [email] in through the login panel's button, answering the sign-in screen's request. */
    fun signIn(main: MainActivity, email: String) {
        main.findViewById<View>(R.id.sign_in_button).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(
            request.intent, Activity.RESULT_OK,
            Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, "Ann")
                .putExtra(GoogleSignIn.EXTRA_FAMILY_NAME, "Lee").putExtra(GoogleSignIn.EXTRA_ID, "42")
        )
        // Returns only after the server has answered and the app has stored the email.
        waitUntil { MainActivity.emailid == email }
    }

    /** A user the server knows, with a story of [bytes] video bytes; returns the story as the app reads it. */
    fun serverStory(email: String, bytes: Int = 3000): StoriesDataModel {
        server.users.getOrPut(email) { BackendServer.User(email, "Bo", "Ray", "@" + email.substringBefore("@")) }
        val name = "video${System.nanoTime()}.mp4"
        // Bytes 0, 1, 2 and so on, wrapping at 256, so the file has a known length and content.
        File(server.uploadDir, name).writeBytes(ByteArray(bytes) { it.toByte() })
        // One past the highest id, or 1 if there are no stories; ids 1 and 2 give 3.
        val story = BackendServer.Story((server.stories.maxOfOrNull { it.storyId } ?: 0) + 1, server.baseUrl + "/uploads/" + name, email)
        server.stories.add(story)
        return StoriesDataModel(story.storyId, story.url, story.url, "", "", "", email, "", "@bo", 0, 0, "", email)
    }
}
