/*
 * Checks member search, own and others' profiles, blocking and reporting from the overflow menu,
 * profile editing behind a password check, and the theme choice. Each test drives the UI and then
 * checks the backend over HTTP. Screens are reached through bottom-nav tabs or by navigating
 * directly with the same arguments that other screens pass. Night mode lives in
 * AppCompatDelegate's static state, which survives across tests. For that reason teardown resets
 * it, and the theme test also empties AppCompat's list of live activities before it starts.
 */
package com.telrevel.kad

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.telrevel.kad.ui.MainActivity
import com.telrevel.kad.ui.auth.AuthActivity
import com.telrevel.kad.ui.auth.SplashActivity
import com.telrevel.kad.utils.SessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Jobs 15 and 18-22: member search, own and others' profiles, edit profile, blocked users, the theme. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : KadTest() {

    @After
    fun resetNightMode() {
        // The list is cleared before the mode is reset. If the order were reversed,
        // `setDefaultNightMode` would try to recreate every leftover activity from earlier tests.
        forgetLiveActivities()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * Robolectric never destroys the activities of earlier tests, and AppCompat recreates every live
     * one on a night-mode change; on a device they are long gone, so they are dropped from its list.
     */
    private fun forgetLiveActivities() {
        // Reflection on AppCompat's private `sActivityDelegates`: if that field changes, this
        // throws during teardown of every test.
        val field = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
        (field.get(null) as MutableCollection<*>).clear()
    }

    @Test
    fun searchFindsMemberAndOpensTheirProfile() {
        // `other` is registered before `me` signs in, so only `me`'s session is saved in the app.
        val other = register()
        signIn(register())
        val activity = startFromSplash()
        tab(activity, R.id.searchFragment)
        activity.findViewById<EditText>(R.id.etSearch).setText(other.username)
        val list = activity.findViewById<RecyclerView>(R.id.rvMembers)
        // Usernames are unique per run, so the search must return exactly one row.
        waitUntil { list.childCount == 1 }
        assertEquals("@${other.username}", list.getChildAt(0).findViewById<TextView>(R.id.tvUsername).text.toString())
        list.getChildAt(0).performClick()
        // Navigation happens synchronously on the click, so the destination is checked without
        // waiting, while the profile's content loads later.
        assertEquals(R.id.profileFragment, nav(activity).currentDestination?.id)
        waitUntil { activity.findViewById<View>(R.id.btnMessage)?.isShown == true }
        waitUntil { text(activity, R.id.tvUsername) == "@${other.username}" }

        activity.findViewById<View>(R.id.btnMessage).performClick()
        assertEquals(R.id.dmChatFragment, nav(activity).currentDestination?.id)
    }

    @Test
    fun ownProfileShowsCountsAndLogoutReturnsToLogin() {
        val me = signIn(register())
        val other = register()
        val post = call("api/posts/create.php", me, """{"content":"hello","post_type":"text"}""")
            .getAsJsonObject("post").get("id").asInt
        call("api/posts/create.php", me, """{"content":"again","post_type":"text"}""")
        call("api/likes/toggle.php", other, """{"target_id":$post,"target_type":"post"}""")
        call("api/comments/add.php", me, """{"post_id":$post,"content":"mine"}""")

        val activity = startFromSplash()
        tab(activity, R.id.profileFragment)
        waitUntil { text(activity, R.id.tvUsername) == "@${me.username}" }
        assertEquals("2", text(activity, R.id.tvPostCount))
        assertEquals("1", text(activity, R.id.tvLikeCount))
        assertEquals("1", text(activity, R.id.tvCommentCount))
        // On one's own profile the message button must not be shown.
        assertFalse(activity.findViewById<View>(R.id.btnMessage).isShown)
        activity.findViewById<View>(R.id.ivAvatar).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivProfilePreview).isShown)

        activity.findViewById<View>(R.id.btnLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(activity).nextStartedActivity?.component?.className == AuthActivity::class.java.name }
        assertNull(SessionManager(app).token)
        // The old token must be revoked on the server too, so `me.php` with it must fail.
        assertFalse(call("api/auth/me.php", me).get("success").asBoolean)
    }

    @Test
    fun blockThenUnblockFromTheBlockedList() {
        val other = register()
        val me = signIn(register())
        val activity = startFromSplash()
        openProfile(activity, other)
        waitUntil { text(activity, R.id.tvUsername) == "@${other.username}" }
        // The menu titles are matched exactly, so a renamed menu item makes `menu` throw.
        menu(activity, "Block user")
        waitUntil { snackbar(activity) == "User blocked" }
        assertTrue(call("api/blocks/status.php?target_id=${other.id}", me).get("blocked_by_me").asBoolean)

        // Switching tabs away and back leaves the other member's profile and shows `me`'s own
        // profile.
        tab(activity, R.id.feedFragment)
        tab(activity, R.id.profileFragment)
        waitUntil { text(activity, R.id.tvUsername) == "@${me.username}" }
        menu(activity, "Blocked list")
        waitUntil { activity.findViewById<RecyclerView>(R.id.rvBlockedUsers)?.childCount == 1 }
        val list = activity.findViewById<RecyclerView>(R.id.rvBlockedUsers)
        assertEquals("@${other.username}", list.getChildAt(0).findViewById<TextView>(R.id.tvUsername).text.toString())
        list.getChildAt(0).findViewById<View>(R.id.btnUnblock).performClick()
        // Unblocking asks for confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { list.childCount == 0 && activity.findViewById<View>(R.id.layoutEmpty).isShown }
        assertFalse(call("api/blocks/status.php?target_id=${other.id}", me).get("blocked_by_me").asBoolean)

        // Blocked by the other member, their profile reads as unavailable.
        call("api/blocks/block.php", other, """{"blocked_id":${me.id}}""")
        openProfile(activity, other)
        // Being blocked by the other member turns the profile into the "User unavailable" state
        // with no message button.
        waitUntil { text(activity, R.id.tvUsername) == "User unavailable" }
        assertFalse(activity.findViewById<View>(R.id.btnMessage).isShown)
    }

    @Test
    fun reportingTwiceSaysAlreadyReported() {
        val other = register()
        signIn(register())
        val activity = startFromSplash()
        openProfile(activity, other)
        waitUntil { text(activity, R.id.tvUsername) == "@${other.username}" }
        menu(activity, "Report user")
        // The first report opens a confirmation dialog, so the test waits for it before
        // confirming.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { snackbar(activity) == "Report submitted" }

        // The second pick must show the already-reported message without any confirmation step.
        menu(activity, "Report user")
        waitUntil { snackbar(activity) == activity.getString(R.string.toast_already_reported_user) }
    }

    @Test
    fun editUsernameNeedsTheRightCurrentPassword() {
        val me = signIn(register())
        val activity = startFromSplash()
        tab(activity, R.id.profileFragment)
        waitUntil { text(activity, R.id.tvUsername) == "@${me.username}" }
        activity.findViewById<View>(R.id.btnEditProfile).performClick()
        // The edit form appears only after navigation, so its fields are awaited before they are
        // filled in.
        waitUntil { activity.findViewById<View>(R.id.etUsername) != null }
        val newName = uniqueName("n")
        activity.findViewById<EditText>(R.id.etUsername).setText(newName)
        activity.findViewById<EditText>(R.id.etEmail).setText("$newName@example.org")

        confirmEdit(activity, "wrong-password")
        waitUntil { snackbar(activity) == "Wrong password" }
        // A wrong password keeps the user on the edit screen.
        assertEquals(R.id.editProfileFragment, nav(activity).currentDestination?.id)

        confirmEdit(activity, PASSWORD)
        waitUntil { text(activity, R.id.tvUsername) == "@$newName" }
        assertEquals(R.id.profileFragment, nav(activity).currentDestination?.id)
        // The new name and email must reach the saved session as well as the screen and the
        // server.
        assertEquals(newName, SessionManager(app).username)
        assertEquals("$newName@example.org", SessionManager(app).email)
        assertEquals(newName, call("api/auth/me.php", me).getAsJsonObject("chatter").get("username").asString)
    }

    @Test
    fun themeChoiceIsAppliedAndKeptAcrossARestart() {
        // Leftover activities from earlier tests would otherwise be recreated by the mode change.
        forgetLiveActivities()
        signIn(register())
        val first = startMain()
        tab(first.get(), R.id.profileFragment)
        first.get().findViewById<View>(R.id.themeModeRow).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2L)
        // Idling lets the recreation that the night-mode change triggers run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(isNight(first.get()))
        assertEquals("Dark", text(first.get(), R.id.tvThemeModeValue))

        // A restart: the activity goes, and with the process the in-memory night mode.
        first.pause().stop().destroy()
        // The in-memory mode is reset, so "Dark" after the restart can only come from what the app
        // saved and applied at startup.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        val second = startMain().get()
        assertTrue(isNight(second))
        tab(second, R.id.profileFragment)
        assertEquals("Dark", text(second, R.id.tvThemeModeValue))
    }

    private fun isNight(activity: Activity) =
        activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /** SplashActivity, finished and gone as on a device, then the MainActivity it routes to. */
    private fun startMain(): ActivityController<MainActivity> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = shadowOf(splash.get()).nextStartedActivity
        // The splash is destroyed, as a finished activity would be on a device, so it does not
        // linger in AppCompat's list of live activities.
        splash.pause().stop().destroy()
        return Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    private fun nav(activity: Activity) = ((activity as MainActivity).supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun tab(activity: Activity, id: Int) {
        // The tab is found inside the bottom navigation view, because other views may share the
        // same id.
        activity.findViewById<View>(R.id.bottomNav).findViewById<View>(id).performClick()
        waitUntil { nav(activity).currentDestination?.id == id }
        // Idling after arriving at the tab lets the screen bind before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens [member]'s profile the way posts, mentions and search do. */
    private fun openProfile(activity: Activity, member: Member) {
        nav(activity).navigate(R.id.profileFragment, Bundle().apply {
            putInt("chatterId", member.id)
            putString("username", member.username)
        })
    }

    /** Opens the profile's overflow menu and picks [title]. */
    private fun menu(activity: Activity, title: String) {
        // The earlier popup is kept so that the check can prove the click opened a new popup.
        val before = ShadowPopupMenu.getLatestPopupMenu()
        activity.findViewById<View>(R.id.btnProfileMenu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        check(popup !== before)
        // `first` throws if no item has that title.
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        // The listener is called directly rather than through a click on a popup view.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    private fun confirmEdit(activity: Activity, currentPassword: String) {
        // Done opens a dialog that asks for the current password, and the password is entered
        // there.
        activity.findViewById<View>(R.id.btnDone).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etCurrentPassword).setText(currentPassword)
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
    }

    /**
     * Returns null while the view does not exist yet, so it can be used inside waits.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    /**
     * Uses Material's snackbar text id; the result is null when no snackbar is shown.
     */
    private fun snackbar(activity: Activity) =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
