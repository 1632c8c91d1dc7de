/*
 * Shows a chatter's profile, either the signed-in user's own or another chatter's, and wires the
 * actions that fit each case. onViewCreated decides which case applies from the "chatterId"
 * argument and the session, sets up buttons and the menu, subscribes to ProfileViewModel's
 * LiveData and then calls reloadProfile. Results return through the observers into bindProfile or
 * the unavailable state. The observers and click handlers share fields such as isOwnProfile,
 * profileChatterId, blockedByMe and isProfileUnavailable, so menu labels and actions follow the
 * latest loaded state. Reporting takes two steps, a check call and then a confirmation dialog that
 * submits, and the theme choice is stored through MainActivity and applied at once.
 */
package com.telrevel.kad.ui.profile

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.telrevel.kad.R
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.model.Chatter
import com.telrevel.kad.databinding.DialogPostActionConfirmBinding
import com.telrevel.kad.databinding.DialogProfileImagePreviewBinding
import com.telrevel.kad.databinding.FragmentProfileBinding
import com.telrevel.kad.ui.MainActivity
import com.telrevel.kad.ui.auth.AuthActivity
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.SessionManager
import kotlinx.coroutines.launch

class ProfileFragment : Fragment() {

    private var _binding: FragmentProfileBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    private val viewModel: ProfileViewModel by viewModels()
    private lateinit var sessionManager: SessionManager

    /**
     * Starts as true and is set in onViewCreated before any load or button setup.
     */
    private var isOwnProfile = true
    /**
     * -1 means no target chatter was passed. For the own profile it is filled in from the first
     * successful load.
     */
    private var profileChatterId: Int = -1
    /**
     * Kept current by the blockStatus and blockAction observers; it picks the menu label and
     * whether the toggle blocks or unblocks.
     */
    private var blockedByMe = false
    private var hasBlockedMe = false
    /**
     * The normalized avatar URL from the last bind. It is null when there is no avatar or the
     * profile is unavailable, which turns off the preview and sends an empty "withAvatar".
     */
    private var currentAvatarUrl: String? = null
    /**
     * Held only so onDestroyView can dismiss a report dialog that is still open.
     */
    private var reportUserDialog: AlertDialog? = null
    /**
     * Set by the "User unavailable" error and cleared by any successful load; while set, the
     * profile menu does not open.
     */
    private var isProfileUnavailable = false
    /**
     * A timestamp set when the edit screen reports a change, used once by the next bindProfile.
     */
    private var pendingAvatarReloadSignature: Long? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireContext())

        binding.toolbar.setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        binding.ivAvatar.setOnClickListener { showAvatarPreview() }

        updateThemeModeUi()
        binding.themeModeRow.setOnClickListener { showThemeModeDialog() }

        // A missing argument and an explicit -1 both lead to the own profile.
        val profileChatterIdArg = arguments?.getInt("chatterId", -1) ?: -1
        val sessionChatterId = sessionManager.getChatterId()

        // Example: argument 42 with session id 42 gives the own profile; argument 42 with session
        // id 7 gives another chatter's profile.
        val resolvedOwnProfile = profileChatterIdArg == -1 || profileChatterIdArg == sessionChatterId
        isOwnProfile = resolvedOwnProfile
        profileChatterId = profileChatterIdArg

        if (resolvedOwnProfile) {
            // Without a session username, setup stops here: no layout manager, action buttons,
            // observers or load, though the toolbar, avatar and theme row already have listeners.
            if (viewModel.getSessionUsername() == null) return
        } else {
            val username = arguments?.getString("username")
            // Another chatter's profile continues if either a username argument or a session
            // username exists. The username argument is not used anywhere else in this class.
            if (username.isNullOrBlank() && viewModel.getSessionUsername() == null) return
        }

        binding.rvPosts.layoutManager = LinearLayoutManager(requireContext())

        setupStaticActions(isOwnProfile)
        setupProfileMenu()
        observeViewModel()
        observeProfileUpdated()
        reloadProfile()
    }

    private fun observeProfileUpdated() {
        // Listens on this fragment's own back stack entry, where the edit screen is expected to
        // set "profile_updated" to true before returning.
        findNavController().currentBackStackEntry
            ?.savedStateHandle
            ?.getLiveData<Boolean>("profile_updated")
            ?.observe(viewLifecycleOwner) { updated ->
                if (updated != true) return@observe
                // Resetting the flag to false stops a value delivered again, for example after the
                // view is recreated, from causing a second reload.
                findNavController().currentBackStackEntry?.savedStateHandle?.set(
                    "profile_updated",
                    false
                )
                // Set before the reload so that the bind from that load builds a new Glide
                // signature.
                pendingAvatarReloadSignature = System.currentTimeMillis()
                reloadProfile()
            }
    }

    /**
     * The own profile loads by session username. Other profiles load by id and also fetch block
     * status, so block flags are only refreshed for other chatters.
     */
    private fun reloadProfile() {
        if (isOwnProfile) {
            val username = viewModel.getSessionUsername() ?: return
            viewModel.loadProfile(username)
        } else {
            // An id of 0 or less loads nothing, and the screen keeps whatever it showed before.
            if (profileChatterId <= 0) return
            viewModel.loadProfileById(profileChatterId)
            viewModel.getBlockStatus(profileChatterId)
        }
    }

    private fun setupProfileMenu() {
        binding.btnProfileMenu.setOnClickListener { showProfileMenu() }
    }

    private fun setupStaticActions(isOwnProfile: Boolean) {
        binding.btnLogout.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Log out")
                .setMessage("Are you sure you want to log out?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Log out") { _, _ -> performLogout() }
                .show()
        }

        binding.btnEditProfile.setOnClickListener {
            findNavController().navigate(R.id.action_profileFragment_to_editProfileFragment)
        }

        binding.btnFollow.setOnClickListener {
            showMessage("Follow action can be wired next.", false)
        }

        binding.btnMessage.setOnClickListener {
            // Takes the target from the navigation argument; without a positive id the tap does
            // nothing.
            val targetId = arguments?.getInt("chatterId", -1) ?: -1
            if (targetId <= 0) return@setOnClickListener
            val args = Bundle().apply {
                putInt("withChatterId", targetId)
                // The username view holds "@name" from bindProfile, and trimStart removes the
                // leading @ characters, so "@alice" becomes "alice".
                putString("withUsername", binding.tvUsername.text.toString().trimStart('@'))
                putString("withAvatar", currentAvatarUrl ?: "")
            }
            findNavController().navigate(R.id.action_profileFragment_to_dmChatFragment, args)
        }

        // Sets the first visibility before any data arrives; bindProfile applies the same split
        // again after each successful load.
        if (isOwnProfile) {
            binding.btnEditProfile.visibility = View.VISIBLE
            binding.btnLogout.visibility = View.VISIBLE
            binding.btnFollow.visibility = View.GONE
            binding.btnMessage.visibility = View.GONE
        } else {
            binding.btnEditProfile.visibility = View.GONE
            binding.btnLogout.visibility = View.GONE
            binding.btnFollow.visibility = View.VISIBLE
            binding.btnMessage.visibility = View.VISIBLE
        }
    }

    private fun performLogout() {
        viewLifecycleOwner.lifecycleScope.launch {
            // A server logout is tried first, and any exception it throws is only logged, so local
            // logout still happens.
            try {
                RetrofitClient.api.logout()
            } catch (e: Exception) {
                Log.e("KAD_LOGOUT", "Server logout failed: ", e)
            } finally {
                // The local session is cleared even when the server call fails.
                sessionManager.logout()

                val intent = Intent(requireContext(), AuthActivity::class.java).apply {
                    // NEW_TASK with CLEAR_TASK replaces the whole task with AuthActivity, so Back
                    // cannot return to signed-in screens; finish() also ends the current activity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
                requireActivity().finish()
            }
        }
    }

    private fun observeViewModel() {
        viewModel.profile.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Resource.Loading -> {
                    binding.progressBar.visibility = View.VISIBLE
                    // The info block is hidden while loading, so old profile data is not shown
                    // next to the spinner.
                    binding.layoutInfo.visibility = View.GONE
                }
                is Resource.Success -> {
                    binding.progressBar.visibility = View.GONE
                    isProfileUnavailable = false
                    // An own profile opened without an id takes its id from the first loaded
                    // chatter; later loads keep that value.
                    if (isOwnProfile && profileChatterId <= 0) {
                        profileChatterId = result.data.id
                    }
                    bindProfile(result.data, isOwnProfile)
                }
                is Resource.Error -> {
                    binding.progressBar.visibility = View.GONE
                    // Only this exact message switches to the unavailable layout. Any other error
                    // keeps the current contents, and both cases show an error snackbar.
                    if (result.message == "User unavailable") {
                        showUnavailableProfileState()
                    }
                    showMessage(result.message, true)
                }
            }
        }

        // Block status only updates the flags; nothing on screen changes until the menu is next
        // opened.
        viewModel.blockStatus.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Resource.Success -> {
                    blockedByMe = result.data.blockedByMe
                    hasBlockedMe = result.data.hasBlockedMe
                }
                is Resource.Error -> {
                    // Blank error messages are dropped and show no snackbar.
                    if (result.message.isNotBlank()) showMessage(result.message, true)
                }
                is Resource.Loading -> Unit
            }
        }

        viewModel.blockAction.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Resource.Success -> {
                    // The data is the new blocked state: true after blockUser, false after
                    // unblockUser.
                    blockedByMe = result.data
                    showMessage(if (result.data) "User blocked" else "User unblocked")
                }
                is Resource.Error -> showMessage(result.message, true)
                is Resource.Loading -> Unit
            }
        }

        // Null is handled because the value is cleared. Clearing before acting stops a
        // delivered-again Success from reopening the dialog or repeating the message after the
        // view is recreated.
        viewModel.userReportCheck.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Resource.Loading, null -> Unit
                is Resource.Success -> {
                    viewModel.clearUserReportCheck()
                    // True means this user was already reported, so only a message appears; false
                    // opens the confirmation dialog.
                    if (result.data) {
                        showMessage(getString(R.string.toast_already_reported_user))
                    } else {
                        showReportUserDialog()
                    }
                }
                is Resource.Error -> {
                    viewModel.clearUserReportCheck()
                    showMessage(result.message, true)
                }
            }
        }

        // Follows the same clear-before-acting pattern as the report check, so each submission
        // shows exactly one message.
        viewModel.userReportSubmit.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Resource.Loading, null -> Unit
                is Resource.Success -> {
                    viewModel.clearUserReportSubmit()
                    showMessage("Report submitted")
                }
                is Resource.Error -> {
                    viewModel.clearUserReportSubmit()
                    showMessage(result.message, true)
                }
            }
        }
    }

    private fun bindProfile(chatter: Chatter, isOwnProfile: Boolean) {
        binding.layoutInfo.visibility = View.VISIBLE
        binding.btnProfileMenu.visibility = View.VISIBLE
        binding.rvPosts.visibility = View.VISIBLE

        // The "@" prefix added here is what the message button strips off again.
        binding.tvUsername.text = "@${chatter.username}"

        if (!chatter.bio.isNullOrBlank()) {
            binding.tvBio.visibility = View.VISIBLE
            binding.tvBio.text = chatter.bio
        } else {
            binding.tvBio.visibility = View.GONE
        }

        binding.tvPostCount.text = chatter.postCount.toString()
        binding.tvLikeCount.text = chatter.likeCount.toString()
        binding.tvCommentCount.text = chatter.commentCount.toString()

        val avatarUrl = chatter.avatarUrl?.takeIf { it.isNotBlank() }?.let { raw ->
            if (raw.startsWith("http://") || raw.startsWith("https://")) raw else "https://media.example$raw"
        }
        currentAvatarUrl = avatarUrl

        // The circle-cropped avatar is requested at 212 by 212 pixels.
        Glide.with(this).load(avatarUrl)
            .circleCrop()
            .placeholder(android.R.drawable.ic_menu_myplaces)
            .error(android.R.drawable.ic_menu_myplaces)
            .override(212, 212)
            .also { request ->
                // A fresh signature after an edit bypasses Glide's cached avatar.
                pendingAvatarReloadSignature?.let { signature ->
                    request.signature(ObjectKey("${avatarUrl.orEmpty()}#$signature"))
                }
            }
            .into(binding.ivAvatar)
        // Cleared after one use, so later binds with no new edit use Glide's normal cache key. A
        // key built with it looks like "url#1700".
        pendingAvatarReloadSignature = null

        if (isOwnProfile) {
            binding.btnEditProfile.visibility = View.VISIBLE
            binding.btnLogout.visibility = View.VISIBLE
            binding.btnFollow.visibility = View.GONE
            binding.btnMessage.visibility = View.GONE
        } else {
            binding.btnEditProfile.visibility = View.GONE
            binding.btnLogout.visibility = View.GONE
            binding.btnFollow.visibility = View.VISIBLE
            binding.btnMessage.visibility = View.VISIBLE
        }
    }

    /**
     * Resets the avatar and block flags along with the views, so the avatar preview and block
     * toggle have nothing stale to act on.
     */
    private fun showUnavailableProfileState() {
        isProfileUnavailable = true
        currentAvatarUrl = null
        blockedByMe = false
        hasBlockedMe = false
        binding.layoutInfo.visibility = View.VISIBLE
        binding.tvUsername.text = "User unavailable"
        binding.tvBio.visibility = View.GONE
        binding.tvPostCount.text = "0"
        binding.tvLikeCount.text = "0"
        binding.tvCommentCount.text = "0"
        binding.btnEditProfile.visibility = View.GONE
        binding.btnLogout.visibility = View.GONE
        binding.btnFollow.visibility = View.GONE
        binding.btnMessage.visibility = View.GONE
        binding.btnProfileMenu.visibility = View.GONE
        binding.rvPosts.visibility = View.GONE
        binding.ivAvatar.setImageResource(android.R.drawable.ic_menu_myplaces)
    }

    private fun showProfileMenu() {
        // Also guarded here, although the menu button is hidden in this state.
        if (isProfileUnavailable) return
        val popupMenu = PopupMenu(requireContext(), binding.btnProfileMenu)
        val menu = popupMenu.menu

        if (isOwnProfile) {
            // Help is added disabled and has no branch in the click handler below.
            menu.add(0, MENU_HELP, 0, "Help").isEnabled = false
            menu.add(0, MENU_BLOCKED_LIST, 0, "Blocked list")
        } else {
            // The label is built from blockedByMe each time the menu opens, so it matches the last
            // block result received.
            menu.add(0, MENU_BLOCK_TOGGLE, 0, if (blockedByMe) "Unblock user" else "Block user")
            menu.add(0, MENU_REPORT, 0, "Report user")
        }

        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                MENU_BLOCK_TOGGLE -> {
                    val targetId = profileChatterId
                    // Picks unblock or block from the current flag; the result comes back through
                    // the blockAction observer, which updates the flag.
                    if (targetId > 0) {
                        if (blockedByMe) viewModel.unblockUser(targetId)
                        else viewModel.blockUser(targetId)
                    }
                    true
                }
                MENU_REPORT -> {
                    if (profileChatterId > 0) {
                        // Does not open a dialog directly; the userReportCheck observer decides
                        // between the "already reported" message and the dialog.
                        viewModel.checkUserReport(profileChatterId)
                    }
                    true
                }
                MENU_BLOCKED_LIST -> {
                    findNavController().navigate(
                        R.id.action_profileFragment_to_blockedUsersFragment
                    )
                    true
                }
                else -> true
            }
        }
        popupMenu.show()
    }

    private fun showReportUserDialog() {
        // Reuses the post action confirmation layout and fills in the user-report texts.
        val dialogBinding = DialogPostActionConfirmBinding.inflate(layoutInflater)
        dialogBinding.tvTitle.text = getString(R.string.dialog_report_user_title)
        dialogBinding.tvMessage.text = getString(R.string.dialog_report_user_message)
        dialogBinding.btnConfirm.text = getString(R.string.action_report)
        styleDialogActionButton(dialogBinding.btnConfirm, isDestructive = false)

        val dialog = MaterialAlertDialogBuilder(
            requireContext(),
            R.style.ThemeOverlay_KAD_PostActionDialog
        )
            .setView(dialogBinding.root)
            .create()
        reportUserDialog = dialog

        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnConfirm.setOnClickListener {
            dialog.dismiss()
            // Submits using profileChatterId at tap time; the outcome arrives through the
            // userReportSubmit observer.
            viewModel.submitUserReport(profileChatterId)
        }

        dialog.show()
        // A transparent window background lets the inflated layout's own background set the
        // dialog's look.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * A destructive button uses the error color for both tint and ripple; otherwise it gets a dark
     * green tint and light green ripple. In both cases the text is white and there is no stroke.
     */
    private fun styleDialogActionButton(button: MaterialButton, isDestructive: Boolean) {
        button.backgroundTintList =
            ContextCompat.getColorStateList(
                requireContext(),
                if (isDestructive) R.color.color_error else R.color.color_primary_green_dark
            )
        button.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        button.strokeWidth = 0
        button.rippleColor =
            ContextCompat.getColorStateList(
                requireContext(),
                if (isDestructive) R.color.color_error else R.color.color_primary_green_light
            )
    }

    private fun showMessage(message: String, isError: Boolean = false) {
        // Error messages use the error color and all others use dark green; every message stays
        // for LENGTH_LONG.
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(requireContext().getColor(if (isError) R.color.color_error else R.color.color_primary_green_dark))
            .setTextColor(requireContext().getColor(R.color.white))
            .show()
    }

    private fun showAvatarPreview() {
        // With no avatar URL, tapping the avatar does nothing.
        val avatarUrl = currentAvatarUrl ?: return
        val previewBinding = DialogProfileImagePreviewBinding.inflate(layoutInflater)
        // Loads the URL without a size override or signature, so the preview may come from Glide's
        // cache.
        Glide.with(this)
            .load(avatarUrl)
            .placeholder(android.R.drawable.ic_menu_myplaces)
            .error(android.R.drawable.ic_menu_myplaces)
            .into(previewBinding.ivProfilePreview)

        val dialog = MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_KAD_ProfilePreviewDialog)
            .setView(previewBinding.root)
            .setCancelable(true)
            .create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        previewBinding.btnClosePreview.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onDestroyView() {
        // The report dialog is dismissed first so it does not outlive the view it belongs to; the
        // binding is released last, after super.
        reportUserDialog?.dismiss()
        reportUserDialog = null
        super.onDestroyView()
        _binding = null
    }

    private fun updateThemeModeUi() {
        // Any saved value other than light or dark is shown as "System".
        val (title, subtitle) = when (MainActivity.getSavedThemeMode(requireContext())) {
            MainActivity.THEME_MODE_LIGHT -> "Light" to "Always use the light theme."
            MainActivity.THEME_MODE_DARK -> "Dark" to "Always use the dark theme."
            else -> "System" to "Follow your phone's current light or dark mode."
        }
        binding.tvThemeModeValue.text = title
        binding.tvThemeModeSummary.text = subtitle
    }

    private fun showThemeModeDialog() {
        val currentMode = MainActivity.getSavedThemeMode(requireContext())
        val options = arrayOf("Use phone setting", "Light mode", "Dark mode")
        // Maps the saved mode to a list index: light is 1, dark is 2 and anything else is 0, which
        // matches "Use phone setting".
        val selectedIndex = when (currentMode) {
            MainActivity.THEME_MODE_LIGHT -> 1
            MainActivity.THEME_MODE_DARK -> 2
            else -> 0
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("App theme")
            .setSingleChoiceItems(options, selectedIndex) { dialog, which ->
                val themeMode = when (which) {
                    1 -> MainActivity.THEME_MODE_LIGHT
                    2 -> MainActivity.THEME_MODE_DARK
                    else -> MainActivity.THEME_MODE_SYSTEM
                }
                // The choice is saved first, so the night mode read back on the next line already
                // reflects it.
                MainActivity.setThemeMode(requireContext(), themeMode)
                // The mode is read back through MainActivity instead of passing themeMode, so the
                // stored 0 is applied as whatever mode MainActivity maps it to.
                AppCompatDelegate.setDefaultNightMode(MainActivity.getSavedNightMode(requireContext()))
                updateThemeModeUi()
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Distinct ids for the popup items; MENU_HELP has no handling branch and falls to the default
     * case.
     */
    private companion object {
        const val MENU_HELP = 1
        const val MENU_BLOCK_TOGGLE = 2
        const val MENU_REPORT = 3
        const val MENU_BLOCKED_LIST = 4
    }
}
