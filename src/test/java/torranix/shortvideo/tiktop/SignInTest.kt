/*
 * Drives MainActivity's login panel through Robolectric. Each test opens the app with openMain,
 * then answers the request that sign_in_button starts with a made-up result in place of a real
 * sign-in screen. Success is read from the static MainActivity.login and emailid fields and from
 * the users the BackendServer recorded. AppTest resets those fields before each test.
 */
package torranix.shortvideo.tiktop

import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.google.android.gms.auth.api.signin.GoogleSignIn
import torranix.shortvideo.tiktop.ui.main.activity.MainActivity
import torranix.shortvideo.tiktop.ui.main.activity.Privacy_policy
import torranix.shortvideo.tiktop.ui.main.activity.Terms_condition

/** The login panel, signing in against the server, and its failures. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {

    @Test
    fun signInLogsTheAccountInThroughTheServerAndHidesThePanel() {
        val main = openMain()
        // With nobody signed in, tapping rl_video brings up the rl_login panel.
        main.findViewById<View>(R.id.rl_video).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_login).visibility)
        val email = newEmail()
        signIn(main, email)
        assertTrue(MainActivity.login)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.rl_login).visibility)
        // Ann and Lee are the given and family names that signIn puts in the result, so the server
        // stored the names the app sent it.
        assertEquals("Ann", server.users[email]!!.firstname)
        assertEquals("Lee", server.users[email]!!.lastname)
    }

    @Test
    fun aResultWithoutAccountOrALoginErrorLeavesTheUserOut() {
        val main = openMain()
        main.findViewById<View>(R.id.sign_in_button).performClick()
        // A cancelled result with an empty Intent carries no account, so login must stay false.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, Intent())
        assertFalse(MainActivity.login)

        val serverUrl = System.getProperty("app.server")
        // Port 1 on loopback normally has no listener, so the app's login request cannot connect
        // and must fail.
        System.setProperty("app.server", "http://127.0.0.1:1")
        try {
            main.findViewById<View>(R.id.sign_in_button).performClick()
            shadowOf(main).receiveResult(
                shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, newEmail())
            )
            waitUntil { !MainActivity.login }
        } finally {
            // Restoring the old address lets later tests in the same JVM reach the BackendServer
            // again.
            System.setProperty("app.server", serverUrl)
        }
        // After the failed server login, the Google account is signed out and emailid is left
        // empty.
        assertNull(GoogleSignIn.getLastSignedInAccount(main))
        assertEquals("", MainActivity.emailid)
    }

    @Test
    fun termsAndPrivacyLinksOpenTheirPages() {
        val main = openMain()
        // nextStartedActivity removes each intent it returns, so the second check sees only the
        // intent from the second click.
        main.findViewById<View>(R.id.tv_login_text2).performClick()
        assertEquals(Terms_condition::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.tv_login_text4).performClick()
        assertEquals(Privacy_policy::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
