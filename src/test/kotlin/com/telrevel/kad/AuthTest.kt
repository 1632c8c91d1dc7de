/*
 * Robolectric tests for signing in, registering through the profile step, and being sent back to
 * login when the feed finds the saved token revoked. Accounts are made through register and server
 * calls go through call. Each test drives the screens from the splash, then checks both what is
 * shown and what SessionManager saved. Small Activity extensions type into fields, tap views, read
 * shown text and peek at the activity started next. Taps idle the main looper, so work a click
 * handler posted has run before the checks.
 */
package com.telrevel.kad

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.telrevel.kad.ui.MainActivity
import com.telrevel.kad.ui.auth.AuthActivity
import com.telrevel.kad.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream

/** Jobs 2-4: log in, register with the profile step, and the feed's session expiry. */
@RunWith(RobolectricTestRunner::class)
class AuthTest : KadTest() {

    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /**
     * Asserts that a click listener handled the tap, then runs what the tap posted to the main
     * looper.
     */
    private fun Activity.tap(id: Int) {
        assertTrue(findViewById<View>(id).performClick())
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Null unless the view is shown, so text left in a hidden banner never matches.
     */
    private fun Activity.shownText(id: Int) = findViewById<TextView>(id).takeIf { it.isShown }?.text?.toString()

    /**
     * Peeks without consuming, so later checks still see the same intent; null when the next
     * started activity is of another class.
     */
    private fun Activity.started(cls: Class<*>): Intent? =
        shadowOf(this).peekNextStartedActivity()?.takeIf { it.component?.className == cls.name }

    /** Taps the first row of the bottom sheet that is showing. */
    private fun tapFirstSheetRow(listId: Int): String {
        // The latest dialog is taken to be the open bottom sheet, with plain TextView rows; the
        // wait covers rows bound after the sheet opens.
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(listId)
        waitUntil { rv.childCount > 0 }
        val row = rv.getChildAt(0) as TextView
        row.performClick()
        return row.text.toString()
    }

    @Test
    fun logInWithRegisteredAccountOpensMain() {
        val member = register()
        val activity = startFromSplash()
        activity.type(R.id.etIdentifier, member.username)
        activity.type(R.id.etPassword, PASSWORD)
        activity.tap(R.id.btnLogin)

        // Waits for the login reply to start MainActivity; the auth screen must then be finishing.
        waitUntil { activity.started(MainActivity::class.java) != null }
        assertTrue(activity.isFinishing)
        val session = SessionManager(app)
        assertEquals(member.id, session.chatterId)
        // the saved token is one the stand-in accepts
        assertEquals(member.username, call("api/auth/me.php", member.copy(token = session.token!!))
            .getAsJsonObject("chatter").get("username").asString)
    }

    @Test
    fun logInErrorsShowInTheBanner() {
        val member = register()
        val activity = startFromSplash()
        activity.tap(R.id.btnLogin)
        // The empty-field check needs no server reply, so the banner is read at once without
        // waiting.
        assertEquals("Please fill in all fields", activity.shownText(R.id.tvLoginError))

        activity.type(R.id.etIdentifier, member.username)
        activity.type(R.id.etPassword, "wrong-password")
        activity.tap(R.id.btnLogin)
        // Matched by prefix, since the banner may go on past these words.
        waitUntil { activity.shownText(R.id.tvLoginError)?.startsWith("Incorrect password") == true }

        activity.type(R.id.etIdentifier, uniqueName("nobody"))
        activity.tap(R.id.btnLogin)
        waitUntil { activity.shownText(R.id.tvLoginError)?.startsWith("Account not found") == true }
        // After all three refusals no activity was started and no token was saved.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertFalse(SessionManager(app).isLoggedIn)
    }

    @Test
    fun registerChecksUsernameAndCompletesProfileToMain() {
        val taken = register()
        val activity = startFromSplash()
        activity.tap(R.id.tvRegister)

        activity.type(R.id.etUsername, taken.username)
        // The availability check runs while typing, before Register is tapped.
        waitUntil { activity.shownText(R.id.tvUsernameStatus) == "Username is already taken" }
        activity.type(R.id.etEmail, "new@example.com")
        activity.type(R.id.etPassword, PASSWORD)
        activity.tap(R.id.btnRegister)
        assertEquals("Username is already taken", activity.findViewById<TextInputLayout>(R.id.tilUsername).error?.toString())
        // btnComplete is absent, so the profile step was never reached.
        assertNull(activity.findViewById<View>(R.id.btnComplete))

        val name = uniqueName("new")
        activity.type(R.id.etUsername, name)
        waitUntil { activity.shownText(R.id.tvUsernameStatus) == "Username is available" }
        activity.type(R.id.etEmail, "$name@example.com")
        // The password field still holds PASSWORD from the refused attempt.
        activity.tap(R.id.btnRegister)
        assertTrue(activity.findViewById<View>(R.id.btnComplete).isShown)

        // the gender and year sheets
        activity.tap(R.id.btnComplete)
        // Completing with no gender chosen marks the gender field instead of going on.
        assertEquals("Select your gender", activity.findViewById<TextInputLayout>(R.id.tilGender).error?.toString())
        activity.tap(R.id.acGender)
        // The first gender row reads "Male". The first year row is not fixed, so its text is read
        // back and compared with the field.
        assertEquals("Male", tapFirstSheetRow(R.id.rvOptions))
        activity.tap(R.id.acYearOfBirth)
        val year = tapFirstSheetRow(R.id.rvYears)
        assertEquals(year, activity.findViewById<TextView>(R.id.acYearOfBirth).text.toString())

        // no avatar yet: the step refuses and says why
        activity.tap(R.id.btnComplete)
        assertEquals("Add a profile picture to continue",
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString())
        // Refused for lack of an avatar, the step starts no activity.
        assertNull(shadowOf(activity).peekNextStartedActivity())

        activity.tap(R.id.btnPickAvatar)
        // The picker is answered by hand: the content URI is given the PNG bytes, then returned as
        // the pick's result.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val uri = Uri.parse("content://media/picker/avatar.png")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(PNG))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        activity.tap(R.id.btnComplete)
        // The app is in the background when the account is made: back in front, it goes on.
        started.pause().stop()
        // While the activity is stopped, the account is still created and the session saved.
        waitUntil { SessionManager(app).isLoggedIn }
        started.start().resume()

        waitUntil { activity.started(MainActivity::class.java) != null }
        val session = SessionManager(app)
        assertEquals(name, session.username)
        // Only the token comes from the session. The reply must name the new account, not the
        // taken one whose other fields the copy keeps.
        val me = call("api/auth/me.php", taken.copy(token = session.token!!)).getAsJsonObject("chatter")
        assertEquals(name, me.get("username").asString)
        // The uploaded avatar comes back as an http(s) URL.
        assertTrue(me.get("avatar").asString.startsWith("http"))
    }

    @Test
    fun revokedTokenOnTheFeedReturnsToLogin() {
        val member = signIn(register())
        // Logging out on the server revokes the token while the saved session stays. Because
        // isLoggedIn only checks for a non-blank token, the splash still routes to MainActivity.
        call("api/auth/logout.php", member, json = "{}")
        val main = startFromSplash()
        assertTrue(main is MainActivity)

        // The feed's rejected request must send the user to AuthActivity and clear the saved
        // session.
        waitUntil { main.started(AuthActivity::class.java) != null }
        assertFalse(SessionManager(app).isLoggedIn)
        // The captured intent is started for real, to check that it shows the login form.
        val auth = org.robolectric.Robolectric.buildActivity(AuthActivity::class.java, main.started(AuthActivity::class.java)).setup().get()
        assertTrue(auth.findViewById<View>(R.id.etIdentifier).isShown)
    }
}
