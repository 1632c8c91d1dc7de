/*
 * Checks where the launcher routes. With no saved session it goes to AuthActivity's login form.
 * With a session saved by `signIn` it goes to MainActivity on the feed tab, whose bottom
 * navigation shows four items.
 */
package com.telrevel.kad

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telrevel.kad.ui.MainActivity
import com.telrevel.kad.ui.auth.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : KadTest() {

    @Test
    fun withoutSessionTheLoginFormOpens() {
        val activity = startFromSplash()
        assertTrue(activity is AuthActivity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.etIdentifier).visibility)
        assertTrue(activity.findViewById<View>(R.id.btnLogin).isShown)
    }

    @Test
    fun withSavedSessionTheFeedOpens() {
        signIn(register())
        val activity = startFromSplash()
        assertTrue(activity is MainActivity)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        // The bottom navigation must hold exactly four items.
        assertEquals(4, nav.menu.size())
        val host = (activity as MainActivity).supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.feedFragment, host.navController.currentDestination?.id)
        // Either the list or the empty state is accepted, because the backend keeps posts made by
        // earlier tests.
        waitUntil { activity.findViewById<View>(R.id.rvFeed).isShown || activity.findViewById<View>(R.id.layoutEmpty).isShown }
    }
}
