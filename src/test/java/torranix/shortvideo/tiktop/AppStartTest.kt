/*
 * Robolectric tests that drive the app from the splash screen into MainActivity and check what a
 * user meets: the demo feed and its player, the bottom tabs and their login gate, and the
 * back-button exit. The checks lean on shared helpers such as openMain, signIn, shownStory and
 * waitUntil. They also read the static lists on SplashActivity and MainActivity, so what one step
 * leaves there can shape the next step.
 */
package torranix.shortvideo.tiktop

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.work.WorkManager
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import torranix.shortvideo.tiktop.ui.discover.fragment.DiscoverFragment
import torranix.shortvideo.tiktop.ui.discover.fragment.ProfileFragment
import torranix.shortvideo.tiktop.ui.main.activity.MainActivity
import torranix.shortvideo.tiktop.ui.main.activity.SplashActivity
import torranix.shortvideo.tiktop.work.PreCachingService

/** Start, home feed, tabs, back, ffmpeg check, discover. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    /**
     * Idles the main looper first, so any fragment transaction that a navigation queued has run.
     * NavHostFragment marks the shown destination as the primary navigation fragment of its child
     * manager, and that fragment is what this returns.
     */
    private fun currentPage(main: MainActivity): Fragment {
        shadowOf(Looper.getMainLooper()).idle()
        return (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
    }

    @Test
    fun splashLoadsTheDemoStoriesOnceAndOpensTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash opens MainActivity only after the story load succeeds, so the test polls for
        // it.
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // The three demo stories arrive in their file order, matched by their handles.
        assertEquals(listOf("@sunny", "@dancer", "@chef"), SplashActivity.storiesDataModelList.map { it.userName })

        val main = openMain()
        // Still 3 after the main screen opens, so the stories were not appended a second time.
        assertEquals(3, SplashActivity.storiesDataModelList.size)
        // The ffmpeg check is expected to report false in this environment.
        assertFalse(main.isSupported())
        assertFalse(main.isFinishing)
    }

    @Test
    fun homeFeedShowsTheStoryAndItsPlayerAndQueuesPreCaching() {
        val main = openMain()
        val story = shownStory(main)
        val view = story.requireView()
        // The first story's counts come out formatted, with likes as 1.5k and comments as 12. They
        // appear next to its handle, description and music title.
        assertEquals(
            listOf("1.5k", "12", "@sunny", "Sunset over the bay", "Ocean Waves"),
            listOf(R.id.image_view_option_like_title, R.id.image_view_option_comment_title, R.id.text_view_account_handle,
                R.id.text_view_video_description, R.id.text_view_music_title).map { view.findViewById<TextView>(it).text.toString() }
        )
        val player = view.findViewById<PlayerView>(R.id.player_view_story).player as SimpleExoPlayer
        // The player must have prepared the first story's URL and be playing before the toggle is
        // tried.
        assertEquals(Player.STATE_READY, player.playbackState)
        assertEquals(Uri.parse(SplashActivity.storiesDataModelList[0].storyUrl), (player.mediaSource as ProgressiveMediaSource).uri)
        assertTrue(story.isPlaying())

        val play = view.findViewById<ImageView>(R.id.iv_play)
        // Each tap on the video area flips between play and pause, and the icon's background swaps
        // between the play1 and pause drawables. constantState is compared because getDrawable
        // returns a new instance on each call.
        view.findViewById<View>(R.id.rl_videomain).performClick()
        assertFalse(story.isPlaying())
        assertEquals(ContextCompat.getDrawable(main, R.drawable.play1)!!.constantState, play.background.constantState)
        view.findViewById<View>(R.id.rl_videomain).performClick()
        assertTrue(story.isPlaying())
        assertEquals(ContextCompat.getDrawable(main, R.drawable.pause)!!.constantState, play.background.constantState)

        // Pre-caching work is looked up with the worker's class name as its tag. At least one
        // request must exist.
        assertTrue(WorkManager.getInstance(main).getWorkInfosByTag(PreCachingService::class.java.name).get().isNotEmpty())
    }

    @Test
    fun tabsOpenInboxAndMeOnlyWhenSignedIn() {
        val main = openMain()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        val controller = main.findNavController(R.id.nav_host_fragment)
        val login = main.findViewById<View>(R.id.rl_login)

        // While signed out, picking Me leaves navigation on home and shows the login panel
        // instead.
        nav.selectedItemId = R.id.navigation_me
        assertEquals(R.id.navigation_home, controller.currentDestination!!.id)
        assertEquals(View.VISIBLE, login.visibility)
        main.findViewById<View>(R.id.iv_login_cancel).performClick()
        // Cancel hides the panel as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, login.visibility)

        // Discovery opens without any login.
        nav.selectedItemId = R.id.navigation_discovery
        assertEquals(R.id.navigation_discovery, controller.currentDestination!!.id)
        assertTrue(currentPage(main) is DiscoverFragment)

        // Inbox is gated the same way, even when it is reached by an action from discovery instead
        // of the tab.
        controller.navigate(R.id.action_navigation_discovery_to_navigation_inbox)
        assertEquals(View.VISIBLE, login.visibility)
        main.findViewById<View>(R.id.iv_login_cancel).performClick()

        val email = newEmail()
        // After sign-in, Me opens, and its ProfileFragment carries the signed-in email.
        signIn(main, email)
        nav.selectedItemId = R.id.navigation_me
        assertEquals(R.id.navigation_me, controller.currentDestination!!.id)
        assertEquals(email, (currentPage(main) as ProfileFragment).emailid)
        nav.selectedItemId = R.id.navigation_home
        assertEquals(R.id.navigation_home, controller.currentDestination!!.id)
    }

    @Test
    fun backClosesTheLoginPanelThenAsksForARatingBeforeExit() {
        val main = openMain()
        // Tapping the record area while signed out also raises the login panel. The first back
        // press only closes it.
        main.findViewById<View>(R.id.rl_video).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_login).visibility)
        main.onBackPressed()
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.rl_login).visibility)

        // Back is pressed until the rating dialog shows, so the test does not depend on how many
        // pages sit behind home. The bound of 100 keeps the loop finite.
        repeat(100) { if (!main.dialog.isShowing) main.onBackPressed() }
        assertTrue(main.dialog.isShowing)
        main.dialog.findViewById<View>(R.id.fl_rate_us).performClick()
        val rate = shadowOf(main).nextStartedActivity
        // Rate us opens a view intent for the app's store page, keyed by its package id.
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("https://play.google.com/store/apps/details?id=torranix.shortvideo.tiktop", rate.dataString)
        main.dialog.findViewById<View>(R.id.fl_exit).performClick()
        // Exit empties the shared story list, so a later start loads the stories again, and then
        // finishes the activity.
        assertTrue(SplashActivity.storiesDataModelList.isEmpty())
        assertTrue(main.isFinishing)
    }
}
