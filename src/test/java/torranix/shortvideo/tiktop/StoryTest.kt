/*
 * Checks what the buttons on a story page do. Each test finds the resumed StoryViewFragment with
 * shownStory. The page is either in the main feed from openMain or in a ProfilevideoActivity
 * opened on a story from serverStory. The test clicks one control and reads the outcome from
 * toasts, dialogs, started intents, the shared SplashActivity lists and what the BackendServer
 * recorded. Server calls finish on other threads, so those checks go through waitUntil, which
 * keeps running the main looper. Two tests act while holding the server object's monitor, so any
 * server work guarded by that monitor waits until they finish.
 */
package torranix.shortvideo.tiktop

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import torranix.shortvideo.tiktop.ui.main.activity.MainActivity
import torranix.shortvideo.tiktop.ui.main.activity.Privacy_policy
import torranix.shortvideo.tiktop.ui.main.activity.ProfilevideoActivity
import torranix.shortvideo.tiktop.ui.main.activity.SplashActivity
import torranix.shortvideo.tiktop.ui.main.activity.Terms_condition
import torranix.shortvideo.tiktop.ui.main.activity.UserProfileActivity
import java.io.File

/** What a story page's buttons do. */
@RunWith(RobolectricTestRunner::class)
class StoryTest : AppTest() {

    /**
     * The Play Store page for the app's package. Rate us opens it, and the share-app chooser sends
     * it as text.
     */
    private val storeLink = "https://play.google.com/store/apps/details?id=torranix.shortvideo.tiktop"

    @Test
    fun likeAndUnlikeNeedALoginAndKeepTheCountOnScreenInTheFeedAndOnTheServer() {
        val main = openMain()
        val view = shownStory(main).requireView()
        val like = view.findViewById<View>(R.id.image_view_option_like)
        val count = view.findViewById<TextView>(R.id.image_view_option_like_title)
        like.performClick()
        // Before sign-in, a like only raises this toast.
        assertEquals("Please login first", ShadowToast.getTextOfLatestToast())

        val email = newEmail()
        signIn(main, email)
        like.performClick()
        // The first feed story starts at 1500 likes. One like makes 1501, shown as 1.5k, and the
        // shared feed list changes with it.
        assertEquals("1.5k", count.text.toString())
        assertEquals(1501, SplashActivity.storiesDataModelList[0].likesCount)
        // Each getDrawable call gives a new object, so the background is matched by its
        // constantState, which drawables of one resource share.
        assertEquals(ContextCompat.getDrawable(main, R.drawable.ic_heart)!!.constantState, like.background.constantState)
        // The like request runs off the main thread. The server keeps each user's liked story ids
        // as strings, so story 1 appears as "1".
        waitUntil { server.likes[email] == setOf("1") }

        like.performClick()
        assertEquals(1500, SplashActivity.storiesDataModelList[0].likesCount)
        assertEquals(ContextCompat.getDrawable(main, R.drawable.like)!!.constantState, like.background.constantState)
        waitUntil { server.likes[email] == emptySet<String>() }

        like.performClick()
        waitUntil { server.likes[email] == setOf("1") }
        // A freshly opened main screen learns of the like from the server, so its page turns liked
        // once that answer arrives.
        val again = shownStory(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        waitUntil { again.like }

        // The activity is created and destroyed while the server object's monitor is held, so
        // server work under that monitor runs only after the activity is gone. The page must still
        // end up liked.
        val closed = synchronized(server) {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            shownStory(controller.get()).also { controller.pause().stop().destroy() }
        }
        waitUntil { closed.like }
    }

    @Test
    fun menuOpensPagesLinksAndReportsWithAReason() {
        val main = openMain()
        shownStory(main).requireView().findViewById<View>(R.id.iv_menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Picks a menu item by its title and calls the popup's listener directly.
        // nextStartedActivity returns null when the choice opened no activity, and it removes each
        // intent it returns.
        fun choose(title: String): Intent? {
            val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
            return shadowOf(main).nextStartedActivity
        }
        assertEquals(Privacy_policy::class.java.name, choose("Privacy Policy")!!.component!!.className)
        assertEquals(Terms_condition::class.java.name, choose("Terms & Conditions")!!.component!!.className)
        assertEquals(storeLink, choose("Rate us")!!.dataString)
        assertEquals("https://app-site.example/index.html", choose("Website")!!.dataString)

        // Report opens a dialog, not an activity, so the returned intent is not needed.
        choose("Report")
        val dialog = ShadowDialog.getLatestDialog()
        // With no radio button checked, pressing report only shows this toast.
        dialog.findViewById<Button>(R.id.btn_report).performClick()
        assertEquals("please select reason", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<RadioGroup>(R.id.groupradio).check(R.id.rb_spam)
        dialog.findViewById<Button>(R.id.btn_report).performClick()
        assertEquals("Report success", ShadowToast.getTextOfLatestToast())
        // The report reaches the server from another thread, so the check waits for a Spam report
        // on story 1.
        waitUntil { server.reports.any { it.storyId == "1" && it.reason == "Spam" } }
    }

    @Test
    fun shareAppAndAuthorProfile() {
        val main = openMain()
        val view = shownStory(main).requireView()
        view.findViewById<View>(R.id.iv_share).performClick()
        // The share button opens a chooser that wraps the send intent under EXTRA_INTENT.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(storeLink, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        view.findViewById<View>(R.id.container_profile).performClick()
        val profile = shadowOf(main).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
        // This is the author of the first feed story; tapping the profile area opens that author's
        // profile by email.
        assertEquals("sunny@demo.example", profile.getStringExtra("emailid"))
    }

    /** A mounted external storage with [freeBlocks] of 4 KiB free. */
    private fun storage(freeBlocks: Int) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // There are 100_000 blocks in total. At 4 KiB each, 100_000 free blocks is 409,600,000
        // bytes, and 10 free blocks is 40,960 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, freeBlocks, freeBlocks)
    }

    /**
     * ProfilevideoActivity is built without extras after the story joins the shared
     * SplashActivity.videolist, which startFresh empties before each test.
     */
    private fun openStory(story: torranix.shortvideo.tiktop.model.StoriesDataModel): Pair<ProfilevideoActivity, View> {
        SplashActivity.videolist.add(story)
        val activity = Robolectric.buildActivity(ProfilevideoActivity::class.java).setup().get()
        return activity to shownStory(activity).requireView()
    }

    @Test
    fun downloadSavesTheVideoOnceAndNeedsRoom() {
        storage(100_000)
        val story = serverStory(newEmail())
        val (activity, view) = openStory(story)
        view.findViewById<View>(R.id.image_view_option_download).performClick()
        // The download shows a dialog while it runs; the dialog closes once the bytes are saved.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The saved file is ShortVideo/ followed by the URL's last segment, e.g.
        // ShortVideo/video123.mp4.
        val file = File(Environment.getExternalStorageDirectory(), "ShortVideo/" + story.storyUrl.substringAfterLast("/"))
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        // serverStory writes 3000 bytes by default, so the whole video arrived.
        assertEquals(3000, file.length())
        view.findViewById<View>(R.id.image_view_option_download).performClick()
        // A second press finds the file already there and only shows this toast.
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast())

        // With 10 free blocks, 40,960 bytes, pressing download on a new page shows Memory Low.
        storage(10)
        serverStory(newEmail()).let { openStory(it) }.second.findViewById<View>(R.id.image_view_option_download).performClick()
        assertEquals("Memory Low", ShadowToast.getTextOfLatestToast())
        // Low memory only raises a toast; the first page's activity stays open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun cancellingADownloadStopsItAndDeletesItsFile() {
        storage(100_000)
        val story = serverStory(newEmail())
        val view = openStory(story).second
        val file = File(Environment.getExternalStorageDirectory(), "ShortVideo/" + story.storyUrl.substringAfterLast("/"))
        // The click and the cancel happen while the server object's monitor is held, so server
        // work under that monitor waits. The file exists right after the click and is gone after
        // the cancel.
        synchronized(server) {
            view.findViewById<View>(R.id.image_view_option_download).performClick()
            assertTrue(file.exists())
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_cancel).performClick()
            assertFalse(file.exists())
        }
        // About a second of looper runs after the lock is released lets any late callbacks of the
        // cancelled download arrive; none of them may recreate the file.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertFalse(file.exists())
    }

    @Test
    fun shareVideoDownloadsItThenOffersItThroughTheFileProvider() {
        storage(100_000)
        val (activity, view) = openStory(serverStory(newEmail()))
        view.findViewById<View>(R.id.image_view_option_share).performClick()
        // Sharing downloads the video first, so the chooser starts only later. peek checks for the
        // chooser without removing it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The stream is a FileProvider content URI whose authority is the app's package name plus
        // .provider.
        assertEquals("torranix.shortvideo.tiktop.provider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }
}
