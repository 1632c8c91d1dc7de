/*
 * Hosts the main screen: it wires a bottom navigation bar to a Navigation component controller,
 * keeps the bar's checked item, its visibility and the content's bottom margin in step with the
 * current destination, and routes notification taps to screens. The bar, the nav host view and the
 * last bottom system inset are shared between the insets listener and the show/hide helpers, which
 * rebuild the content margin from them. onCreate applies the saved night mode first, then builds
 * the navigation, and only then handles the launch intent, which needs the nav controller;
 * onNewIntent repeats that routing. The companion object stores and reads the light/dark choice in
 * shared preferences.
 */
package com.telrevel.kad.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.imageview.ShapeableImageView
import com.telrevel.kad.R
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.service.FcmTokenRegistrar
import com.telrevel.kad.service.KadFirebaseMessagingService
import com.telrevel.kad.utils.SessionManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var bottomNav: BottomNavigationView
    private lateinit var profileAvatar: ShapeableImageView
    /**
     * The pending badge refresh; kept so a new refresh cancels the previous one instead of running
     * alongside it.
     */
    private var badgeJob: Job? = null
    
    private var navHostView: View? = null
    /**
     * The view holding the bottom bar; it receives the system bar insets as padding and is hidden
     * together with the bar.
     */
    private var bottomBarContainer: View? = null
    /**
     * True while the DM chat hides the bar; the insets listener then keeps the content margin at 0
     * instead of restoring the bar's space.
     */
    private var bottomNavHidden = false
    /**
     * Last bottom system bar inset seen by the insets listener, reused by showBottomNav so the
     * margin can be rebuilt without waiting for new insets.
     */
    private var bottomInsetPx = 0

    private val requestNotificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
            // No-op: the result is ignored.
        }

    /**
     * Converts 58dp to whole pixels, truncating; for example a density of 2.75 gives 159.5, which
     * becomes 159.
     */
    private fun getBottomNavBaseSpacingPx(): Int {
        // Space reserved for the bottom navigation while it is visible (58dp).
        return (58 * resources.displayMetrics.density).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the views inflated below already use the saved light/dark
        // mode.
        applySavedNightMode(this)
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.color_bg)
        setContentView(R.layout.activity_main)
        KadFirebaseMessagingService.createNotificationChannel(this)

        applySystemBarStyle()
        setupBottomNavigation()
        requestNotificationPermissionIfNeeded()
        // The FCM token is only synced for a logged-in session.
        if (SessionManager(this).isLoggedIn()) {
            FcmTokenRegistrar.syncCurrentToken(this)
        }
        // Runs last because routing needs the nav controller that setupBottomNavigation has just
        // used.
        handleNotificationIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on resume so the bar colours match the current theme.
        applySystemBarStyle()
        updateInboxBadge()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes getIntent return this intent from now on, so later reads see the newest extras.
        setIntent(intent)
        handleNotificationIntent(intent)
    }

    /**
     * Refreshes the inbox badge after a 500ms pause, unless Inbox or a DM chat is already on
     * screen, where the badge is not needed.
     */
    private fun updateInboxBadge() {
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
            ?: return
        val navController = navHost.navController
        val currentDest = navController.currentDestination?.id
        if (currentDest == R.id.inboxFragment || currentDest == R.id.dmChatFragment) return
        
        badgeJob?.cancel()
        badgeJob = lifecycleScope.launch {
            delay(500)
            try {
                val response = RetrofitClient.api.getConversations()
                var unreadCount = 0
                if (response.isSuccessful) {
                    val body = response.body()
                    // Counts conversations that have unread messages, not the messages themselves;
                    // three conversations with 5, 0 and 2 unread give a badge of 2. A failed
                    // response leaves the count at 0, which hides the badge.
                    unreadCount = body?.conversations?.count { it.unreadCount > 0 } ?: 0
                }
                val badge = bottomNav.getOrCreateBadge(R.id.inboxFragment)
                badge.backgroundColor = ContextCompat.getColor(this@MainActivity, R.color.color_badge_bg)
                badge.badgeTextColor = android.graphics.Color.WHITE
                
                if (unreadCount > 0) {
                    badge.isVisible = true
                    badge.number = unreadCount
                } else {
                    badge.isVisible = false
                }
            } catch (e: Exception) {
                // Any error during the fetch removes the badge entirely, so a stale number is
                // never shown.
                bottomNav.removeBadge(R.id.inboxFragment)
            }
        }
    }

    private fun applySystemBarStyle() {
        val window = window
        // With decor fitting on, the content is laid out inside the system bars, and the bars are
        // given the app background colour below.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        val bgColor = ContextCompat.getColor(this, R.color.color_bg)
        val isDarkTheme = (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == 
                          android.content.res.Configuration.UI_MODE_NIGHT_YES
        window.statusBarColor = bgColor
        window.navigationBarColor = bgColor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
            window.isStatusBarContrastEnforced = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.navigationBarDividerColor = bgColor
        }
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Dark icons are used on a light theme and light icons on a dark theme so they stay
        // readable on the background colour.
        insetsController.isAppearanceLightStatusBars = !isDarkTheme
        insetsController.isAppearanceLightNavigationBars = !isDarkTheme
    }

    private fun setupBottomNavigation() {
        // The layout must host a NavHostFragment under this id; the hard cast throws otherwise.
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController

        bottomNav = findViewById(R.id.bottomNav)
        bottomBarContainer = findViewById(R.id.bottomBarContainer)
        navHostView = findViewById(R.id.nav_host_fragment)
        profileAvatar = findViewById(R.id.ivBottomProfileAvatar)

        // Bottom nav sits above system navigation bars. Reserve space so it never gets covered.
        ViewCompat.setOnApplyWindowInsetsListener(bottomBarContainer!!) { v, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // Stored so showBottomNav can restore the same margin later.
            bottomInsetPx = bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
            // Content sits above both the bar and the system inset; for example 159px of bar space
            // plus a 66px inset gives a 225px margin, or 0 while the bar is hidden.
            updateNavHostBottomMargin(if (bottomNavHidden) 0 else getBottomNavBaseSpacingPx() + bottom)
            insets
        }

        bottomNav.setupWithNavController(navController)

        // This listener takes the place of the one setupWithNavController installed, so every tap
        // is routed by the when below; returning true marks the item selected, false leaves it
        // unselected.
        bottomNav.setOnItemSelectedListener { item ->
            updateProfileAvatarStroke(item.itemId == R.id.profileFragment)
            when (item.itemId) {
                R.id.feedFragment -> {
                    if (navController.currentDestination?.id == R.id.feedFragment) {
                        // Tapping Feed while already on it signals the current back stack entry
                        // through its saved state rather than stacking another Feed screen.
                        navController.currentBackStackEntry?.savedStateHandle?.set("refresh_feed", true)
                    } else {
                        navController.navigate(R.id.feedFragment)
                    }
                    true
                }
                R.id.searchFragment -> {
                    if (navController.currentDestination?.id != R.id.searchFragment)
                        navController.navigate(R.id.searchFragment)
                    true
                }
                R.id.inboxFragment -> {
                    if (navController.currentDestination?.id != R.id.inboxFragment)
                        navController.navigate(R.id.inboxFragment)
                    true
                }
                R.id.profileFragment -> {
                    if (navController.currentDestination?.id != R.id.profileFragment)
                        navController.navigate(R.id.profileFragment)
                    true
                }
                else -> false
            }
        }

        val avatarUrl = SessionManager(this).getAvatarUrl()
        if (!avatarUrl.isNullOrBlank()) {
            val avatarSizePx = resources.getDimensionPixelSize(R.dimen.bottom_nav_profile_size)
            // Absolute URLs are used as given; any other value is treated as a server path and
            // given a fixed https host prefix.
            val resolvedUrl = if (avatarUrl.startsWith("http://") || avatarUrl.startsWith("https://")) {
                avatarUrl
            } else {
                "https://app.example$avatarUrl"
            }
            // The image is circle-cropped and loaded at the avatar's own pixel size.
            Glide.with(this)
                .load(resolvedUrl)
                .apply(RequestOptions.circleCropTransform())
                .override(avatarSizePx, avatarSizePx)
                .into(profileAvatar)
        }

        // This listener also fires for back presses and programmatic navigation, so bar state is
        // set here rather than only on taps.
        navController.addOnDestinationChangedListener { _, dest, _ ->
            // Ensure correct highlight for back/forward/deep links.
            // Hide bottom navigation in the DM conversation screen.
            when (dest.id) {
                R.id.feedFragment -> {
                    showBottomNav()
                    bottomNav.menu.findItem(R.id.feedFragment).isChecked = true
                }
                R.id.searchFragment -> {
                    showBottomNav()
                    bottomNav.menu.findItem(R.id.searchFragment).isChecked = true
                }
                R.id.inboxFragment -> {
                    showBottomNav()
                    bottomNav.menu.findItem(R.id.inboxFragment).isChecked = true
                }
                R.id.dmChatFragment -> {
                    hideBottomNav()
                    // The DM chat belongs to the inbox tab, so Inbox stays checked even though the
                    // bar is hidden.
                    bottomNav.menu.findItem(R.id.inboxFragment).isChecked = true
                }
                R.id.profileFragment -> {
                    showBottomNav()
                    bottomNav.menu.findItem(R.id.profileFragment).isChecked = true
                }
                else -> {
                    // Any other destination shows the bar with no item checked.
                    showBottomNav()
                    bottomNav.menu.findItem(R.id.feedFragment).isChecked = false
                    bottomNav.menu.findItem(R.id.searchFragment).isChecked = false
                    bottomNav.menu.findItem(R.id.inboxFragment).isChecked = false
                    bottomNav.menu.findItem(R.id.profileFragment).isChecked = false
                }
            }

            updateProfileAvatarStroke(dest.id == R.id.profileFragment)

            // Clear inbox badge only once user actually reaches Inbox
            if (dest.id == R.id.inboxFragment) {
                bottomNav.getBadge(R.id.inboxFragment)?.isVisible = false
                // The server is told the inbox was read in the background; a failure is ignored
                // and the badge stays hidden.
                lifecycleScope.launch {
                    try { RetrofitClient.api.markInboxRead() } catch (_: Exception) {}
                }
            }
        }
    }

    /**
     * Maps the notification extras to a destination; when the type extra is missing or blank
     * nothing happens and the extras are left untouched.
     */
    private fun handleNotificationIntent(intent: Intent?) {
        if (intent == null) return

        val type = intent.getStringExtra(EXTRA_NOTIFICATION_TYPE)
            ?.trim()
            .orEmpty()
        if (type.isBlank()) return

        // Missing ids read as -1, and only positive ids are treated as present below.
        val postId = intent.getIntExtra(EXTRA_POST_ID, -1)
        val commentId = intent.getIntExtra(EXTRA_COMMENT_ID, -1)
        val conversationId = intent.getIntExtra(EXTRA_CONVERSATION_ID, -1)
        val actorId = intent.getIntExtra(EXTRA_ACTOR_ID, -1)
        Log.d(
            TAG,
            "handleNotificationIntent type=$type postId=$postId commentId=$commentId conversationId=$conversationId actorId=$actorId",
        )

        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
            ?: return
        val navController = navHost.navController

        when (type) {
            "inbox" -> {
                if (conversationId > 0) {
                    Log.d(TAG, "Notification route -> dmChatFragment")
                    val args = Bundle().apply {
                        putInt("conversationId", conversationId)
                    }
                    navController.navigate(R.id.dmChatFragment, args)
                } else {
                    Log.d(TAG, "Notification route -> inboxFragment fallback")
                    navController.navigate(R.id.inboxFragment)
                }
            }
            "reply", "mention", "comment" -> {
                if (postId > 0) {
                    Log.d(TAG, "Notification route -> postDetailFragment with comments sheet")
                    val args = Bundle().apply {
                        putInt("postId", postId)
                        putBoolean(EXTRA_OPEN_COMMENTS_SHEET, true)
                        if (commentId > 0) putInt("commentId", commentId)
                    }
                    navController.navigate(R.id.postDetailFragment, args)
                } else {
                    Log.d(TAG, "Notification route -> notificationsFragment fallback")
                    navController.navigate(R.id.notificationsFragment)
                }
            }
            "new_post" -> {
                if (postId > 0) {
                    Log.d(TAG, "Notification route -> postDetailFragment for new_post")
                    val args = Bundle().apply { putInt("postId", postId) }
                    navController.navigate(R.id.postDetailFragment, args)
                } else {
                    Log.d(TAG, "Notification route -> feedFragment fallback")
                    navController.navigate(R.id.feedFragment)
                }
            }
            else -> {
                Log.d(TAG, "Notification route -> notificationsFragment default fallback")
                navController.navigate(R.id.notificationsFragment)
            }
        }

        // Prevent repeat handling when activity is recreated/resumed with same extras.
        intent.removeExtra(EXTRA_NOTIFICATION_TYPE)
        intent.removeExtra(EXTRA_POST_ID)
        intent.removeExtra(EXTRA_COMMENT_ID)
        intent.removeExtra(EXTRA_CONVERSATION_ID)
        intent.removeExtra(EXTRA_ACTOR_ID)
        // This key is only ever written as a navigation argument above, but it is removed from the
        // intent as well.
        intent.removeExtra(EXTRA_OPEN_COMMENTS_SHEET)
    }

    private fun updateProfileAvatarStroke(isSelected: Boolean) {
        // The width is set on every call, so only the colour changes between selected and
        // unselected.
        profileAvatar.strokeWidth = resources.getDimension(R.dimen.bottom_nav_profile_border_width)
        val colorRes = if (isSelected) R.color.color_primary_green_dark else R.color.color_text_primary
        val color = ContextCompat.getColor(this, colorRes)
        profileAvatar.strokeColor = ColorStateList.valueOf(color)
    }

    fun hideBottomNav() {
        // Recorded first so an insets pass arriving while hidden keeps the margin at 0.
        bottomNavHidden = true
        // Use gone so the nav stops intercepting clicks and visually disappears immediately.
        bottomNav.visibility = View.GONE
        bottomBarContainer?.visibility = View.GONE
        updateNavHostBottomMargin(0)
    }

    fun showBottomNav() {
        bottomNavHidden = false
        bottomNav.visibility = View.VISIBLE
        bottomBarContainer?.visibility = View.VISIBLE
        // Restores the margin from the stored inset right away; the inset dispatch below runs the
        // listener again with current values.
        updateNavHostBottomMargin(getBottomNavBaseSpacingPx() + bottomInsetPx)
        // Lay out the bar again and re-dispatch insets so its bottom padding is refreshed.
        bottomBarContainer?.requestLayout()
        bottomBarContainer?.requestApplyInsets()
    }

    /**
     * Skips work when the margin is unchanged; otherwise reassigning the layout params makes the
     * view lay out again. Does nothing if the nav host view or its margin params are missing.
     */
    private fun updateNavHostBottomMargin(bottomMarginPx: Int) {
        val view = navHostView ?: return
        val lp = view.layoutParams as? android.view.ViewGroup.MarginLayoutParams ?: return
        if (lp.bottomMargin == bottomMarginPx) return
        lp.bottomMargin = bottomMarginPx
        view.layoutParams = lp
    }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            // Asked on every onCreate while the permission is not granted.
            requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        private const val EXTRA_NOTIFICATION_TYPE = "notification_type"
        private const val EXTRA_POST_ID = "post_id"
        private const val EXTRA_COMMENT_ID = "comment_id"
        private const val EXTRA_CONVERSATION_ID = "conversation_id"
        private const val EXTRA_ACTOR_ID = "actor_id"
        private const val EXTRA_OPEN_COMMENTS_SHEET = "openCommentsSheet"

        /**
         * These values are written to shared preferences, so changing them changes the meaning of
         * already stored choices.
         */
        const val THEME_MODE_SYSTEM = 0
        const val THEME_MODE_LIGHT = 1
        const val THEME_MODE_DARK = 2
        private const val PREFS_APPEARANCE = "appearance_prefs"
        private const val KEY_THEME_MODE = "theme_mode"
        /**
         * Fallback key that holds AppCompat night mode constants instead of the theme mode values
         * above.
         */
        private const val KEY_NIGHT_MODE = "night_mode"

        /**
         * Prefers the theme mode key and accepts only light or dark from it, mapping anything else
         * to system; without it, the night mode key is translated, so MODE_NIGHT_NO becomes
         * THEME_MODE_LIGHT. With neither key the result is THEME_MODE_SYSTEM.
         */
        fun getSavedThemeMode(context: Context): Int {
            val prefs = context.getSharedPreferences(PREFS_APPEARANCE, Context.MODE_PRIVATE)
            return when {
                prefs.contains(KEY_THEME_MODE) -> when (prefs.getInt(KEY_THEME_MODE, THEME_MODE_SYSTEM)) {
                    THEME_MODE_LIGHT, THEME_MODE_DARK -> prefs.getInt(KEY_THEME_MODE, THEME_MODE_SYSTEM)
                    else -> THEME_MODE_SYSTEM
                }
                prefs.contains(KEY_NIGHT_MODE) -> when (prefs.getInt(KEY_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)) {
                    AppCompatDelegate.MODE_NIGHT_YES -> THEME_MODE_DARK
                    AppCompatDelegate.MODE_NIGHT_NO -> THEME_MODE_LIGHT
                    else -> THEME_MODE_SYSTEM
                }
                else -> THEME_MODE_SYSTEM
            }
        }

        fun getSavedNightMode(context: Context): Int {
            return mapThemeModeToNightMode(getSavedThemeMode(context))
        }

        /**
         * Only stores the value; the mode changes once applySavedNightMode runs. apply() updates
         * the in-memory preferences at once, so an immediate read already sees the new value.
         */
        fun setThemeMode(context: Context, themeMode: Int) {
            context.getSharedPreferences(PREFS_APPEARANCE, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_THEME_MODE, themeMode)
                .apply()
        }

        fun applySavedNightMode(context: Context) {
            AppCompatDelegate.setDefaultNightMode(getSavedNightMode(context))
        }

        /**
         * Values other than light and dark, including unknown ones, follow the system setting.
         */
        private fun mapThemeModeToNightMode(themeMode: Int): Int {
            return when (themeMode) {
                THEME_MODE_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                THEME_MODE_DARK -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        }
    }
}
