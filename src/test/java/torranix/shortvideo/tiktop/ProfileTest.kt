/*
 * Robolectric tests for user profiles against the test server. They cover another user's profile
 * and its follow toggle, the video pager opened from a profile and the pre-caching it starts, the
 * own Me tab with picture upload and logout, and the edit screen. Users and stories are set up on
 * the server first. Screens are then polled with waitUntil, because their data arrives from
 * network calls after setup returns.
 */
package torranix.shortvideo.tiktop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import torranix.shortvideo.tiktop.app.MyApp
import torranix.shortvideo.tiktop.ui.main.activity.EditprofileActivity
import torranix.shortvideo.tiktop.ui.main.activity.MainActivity
import torranix.shortvideo.tiktop.ui.main.activity.ProfilevideoActivity
import torranix.shortvideo.tiktop.ui.main.activity.SplashActivity
import torranix.shortvideo.tiktop.ui.main.activity.UserProfileActivity
import torranix.shortvideo.tiktop.work.PreCachingService
import java.io.File

/** Profiles, their video pager, the own profile tab and its editing. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {

    /**
     * Returns null when the view is absent, so waitUntil can poll before the layout holds the
     * view.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView?>(id)?.text?.toString()

    /**
     * The profile shown is chosen by the emailid extra.
     */
    private fun openProfile(email: String) = Robolectric.buildActivity(
        UserProfileActivity::class.java, Intent(app, UserProfileActivity::class.java).putExtra("emailid", email)
    ).setup().get()

    private fun tapFirstVideo(grid: RecyclerView) {
        waitUntil { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun anotherUsersProfileShowsItsCountsGridAndFollowToggle() {
        val author = newEmail()
        serverStory(author)
        // The author's one story gets 7 likes, so the likes count has a known value.
        server.stories.last().likesCount = 7
        val me = newEmail()
        signIn(openMain(), me)

        val profile = openProfile(author)
        // The handle is @ plus the part of the email before @. Its appearance marks the profile
        // load as done.
        waitUntil { text(profile, R.id.tv_username) == "@" + author.substringBefore("@") }
        // The order is following, followers, likes. A fresh author follows nobody and has no
        // followers, and the likes show 7.
        assertEquals(listOf("0", "0", "7"), listOf(R.id.tv_following, R.id.tv_followers, R.id.tv_likes).map { text(profile, it) })
        tapFirstVideo(profile.findViewById(R.id.rv_profile_videolist))
        val opened = shadowOf(profile).nextStartedActivity
        assertEquals(ProfilevideoActivity::class.java.name, opened.component!!.className)
        // The pager opens at the tapped grid position.
        assertEquals(0, opened.getIntExtra("pos", -1))
        profile.findViewById<View>(R.id.rl_follow).performClick()
        waitUntil { text(profile, R.id.tv_follow) == "Following" }
        assertEquals("1", text(profile, R.id.tv_followers))
        // The server stores the follow under the follower's email.
        assertEquals(setOf(author), server.follows[me])
        val again = openProfile(author)
        // A newly opened profile reads the follow state back from the server.
        waitUntil { text(again, R.id.tv_follow) == "Following" }
        profile.findViewById<View>(R.id.rl_follow).performClick()
        waitUntil { text(profile, R.id.tv_follow) == "Follow" }
        // Unfollowing drops the follower count back to 0.
        assertEquals("0", text(profile, R.id.tv_followers))
    }

    @Test
    fun followNeedsALoginAndTheOwnProfileHasNoFollowButton() {
        val author = newEmail()
        serverStory(author)
        val profile = openProfile(author)
        profile.findViewById<View>(R.id.rl_follow).performClick()
        // While signed out, follow only shows a toast.
        assertEquals("Please login first", ShadowToast.getTextOfLatestToast())

        signIn(openMain(), author)
        // On a user's own profile, the follow button is GONE.
        assertEquals(View.GONE, openProfile(author).findViewById<View>(R.id.rl_follow).visibility)
    }

    @Test
    fun profileVideoPagerStartsAtTheTappedVideoAndPreCachesThem() {
        val author = newEmail()
        // A copy of a real story that points at an upload that does not exist, so pre-caching it
        // fails.
        val missing = serverStory(author).copy(storyUrl = server.baseUrl + "/uploads/missing.mp4")
        // videolist feeds the pager. The second story is 5000 bytes long.
        SplashActivity.videolist.addAll(listOf(missing, serverStory(author, 5000)))
        val pager = Robolectric.buildActivity(
            ProfilevideoActivity::class.java, Intent(app, ProfilevideoActivity::class.java).putExtra("pos", 1)
        ).setup().get()
        // The pos extra of 1 sets both the current page and the story shown.
        assertEquals(1, pager.findViewById<ViewPager2>(R.id.view_pager_stories).currentItem)
        assertEquals(SplashActivity.videolist[1].storyUrl, shownStory(pager).arguments!!.getParcelable<torranix.shortvideo.tiktop.model.StoriesDataModel>("KEY_STORY_DATA")!!.storyUrl)

        val works = { WorkManager.getInstance(app).getWorkInfosByTag(PreCachingService::class.java.name).get() }
        // Every work item must finish, and all of them succeed, including the missing file,
        // because PreCachingService logs the error and still returns success.
        waitUntil(30) { works().all { it.state.isFinished } }
        assertTrue(works().all { it.state == WorkInfo.State.SUCCEEDED })
        // Its upstream throws if it is ever used, so every byte read below must come from the
        // cache.
        val noServer = DataSource.Factory { throw AssertionError("the server was asked") }
        val cached = CacheDataSourceFactory(MyApp.simpleCache, noServer).createDataSource()
        cached.open(DataSpec(Uri.parse(SplashActivity.videolist[1].storyUrl), 0, PreCachingService.PRE_CACHE_SIZE, null))
        val buffer = ByteArray(8192)
        var total = 0
        // Each read's count is added, and the loop stops at -1, the end of input.
        while (true) total += cached.read(buffer, 0, buffer.size).takeIf { it != -1 } ?: break
        cached.close()
        // All 5000 bytes were cached, since the file is smaller than PRE_CACHE_SIZE.
        assertEquals(5000, total)
    }

    @Test
    fun ownProfileTabShowsItsVideosEditsThePictureAndLogsOut() {
        val me = newEmail()
        val main = openMain()
        signIn(main, me)
        serverStory(me)
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        nav.selectedItemId = R.id.navigation_me
        // Once signed in, Me opens. The handle appearing shows that the profile has loaded.
        waitUntil { text(main, R.id.tv_username) == "@" + me.substringBefore("@") }
        tapFirstVideo(main.findViewById(R.id.rv_profile_videolist))
        assertEquals(ProfilevideoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        main.findViewById<View>(R.id.rl_editprofile).performClick()
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(EditprofileActivity::class.java.name, edit.component!!.className)
        // The edit intent carries the first name the server holds for this user.
        assertEquals("Ann", edit.getStringExtra("firstname"))

        val picture = File(app.cacheDir, "picked.png")
        // A small real PNG is written, so the picker's result points at a decodable image.
        picture.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        main.findViewById<View>(R.id.iv_profile_pic).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The picked file comes back as the result of the ACTION_PICK request.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = shadowOf(main).nextStartedActivityForResult
        // The pick is followed by a request for CropImageActivity under code 203.
        assertEquals(203, crop.requestCode)
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        // The cropper's own result is passed back, which leads the screen to upload the cropped
        // picture.
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        waitUntil { server.users[me]!!.profile.endsWith(".jpg") }
        // The server stores the picture under dp with a .jpg name, and the file is not empty.
        assertTrue(File(server.uploadDir, "dp/" + server.users[me]!!.profile).length() > 0)

        main.findViewById<View>(R.id.iv_menu_profile).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Menu item 0 logs out. Navigation returns to home, MainActivity.login turns false, and
        // the home tab is selected again.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        waitUntil { main.findNavController(R.id.nav_host_fragment).currentDestination!!.id == R.id.navigation_home }
        assertFalse(MainActivity.login)
        assertEquals(R.id.navigation_home, nav.selectedItemId)
    }

    @Test
    fun ownProfileAnswersArrivingAfterTheAppClosedDoNotCrashIt() {
        val me = newEmail()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        signIn(controller.get(), me)
        serverStory(me)
        // The block runs while holding the server object's monitor. Any server code synchronized
        // on the same object waits until the activity has been destroyed.
        synchronized(server) {
            controller.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_me
            shadowOf(Looper.getMainLooper()).idle()
            controller.pause().stop().destroy()
        }
        // The late answer still fills SplashActivity.videolist. The test passes only if that
        // happens without a crash.
        waitUntil { SplashActivity.videolist.isNotEmpty() }
    }

    @Test
    fun editProfileNeedsEveryFieldThenSavesAndCloses() {
        val me = newEmail()
        serverStory(me)
        MainActivity.emailid = me
        val edit = Robolectric.buildActivity(
            EditprofileActivity::class.java,
            Intent(app, EditprofileActivity::class.java).putExtra("firstname", "Bo").putExtra("lastname", "Ray")
                .putExtra("username", "@bo").putExtra("profile_pic", server.baseUrl + "/uploads/dp/")
        ).setup().get()
        // The fields come from the extras, with the username shown without its leading @, and the
        // email comes from MainActivity.emailid.
        assertEquals(listOf("Bo", "Ray", "bo", me), listOf(R.id.et_firstname, R.id.et_lastname, R.id.et_username, R.id.tv_email).map { text(edit, it) })
        edit.findViewById<EditText>(R.id.et_lastname).setText("")
        edit.findViewById<View>(R.id.btn_submit).performClick()
        // An empty last name blocks saving and shows a toast.
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast())

        edit.findViewById<EditText>(R.id.et_lastname).setText("Stone")
        edit.findViewById<EditText>(R.id.et_username).setText("bostone")
        edit.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { edit.isFinishing }
        // Saving sends all three names to the server and then closes the screen.
        assertEquals(listOf("Bo", "Stone", "bostone"), server.users[me]!!.let { listOf(it.firstname, it.lastname, it.username) })
    }
}
