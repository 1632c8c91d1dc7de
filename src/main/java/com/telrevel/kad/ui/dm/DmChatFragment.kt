/*
 * Shows a one-to-one conversation. It reads the conversation and partner from the fragment
 * arguments and leaves at once when neither id is positive; otherwise it binds the header, message
 * list and composer, then asks DmChatViewModel to load the conversation. Typed text, picked
 * images, number requests and shared numbers all go to the view model, whose LiveData streams of
 * messages, limits, errors and upload state update the list and switch the composer between a
 * normal and a locked layout. A window-insets listener lifts the composer above the keyboard, and
 * onDestroyView undoes that lift before the binding is dropped.
 */
package com.telrevel.kad.ui.dm

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.telrevel.kad.R
import com.telrevel.kad.databinding.DialogProfileImagePreviewBinding
import com.telrevel.kad.databinding.FragmentDmChatBinding
import com.telrevel.kad.ui.MainActivity
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.SessionManager

/**
 * DM Chat — direct message conversation screen.
 * Uses DmChatViewModel for message sending and limit tracking.
 */
class DmChatFragment : Fragment() {

    /**
     * Non-null only from onCreateView until onDestroyView, so code that can run later, such as
     * snackbars and list-diff callbacks, reads this field rather than binding.
     */
    private var _binding: FragmentDmChatBinding? = null
    private val binding get() = _binding!!

    private val viewModel: DmChatViewModel by viewModels()
    /**
     * Assigned in onViewCreated before observeViewModel is called, so the observers never see it
     * uninitialised.
     */
    private lateinit var messageAdapter: DmMessageAdapter

    /**
     * -1 marks an absent id; onViewCreated treats any value of 0 or below as missing.
     */
    private var conversationId = -1
    private var withChatterId = -1
    private var withUsername = ""
    private var withAvatar = ""
    /**
     * The layout's own bottom padding is captured once, so each insets pass adds the composer and
     * keyboard heights to this base rather than to padding it already grew; onDestroyView restores
     * it.
     */
    private var baseMessagesBottomPadding = 0

    private companion object {
        const val TAG = "DmChatFragment"
    }

    // ── Image picker ──
    private val pickImage: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let { viewModel.sendImageMessage(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        _binding = FragmentDmChatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ── Load args ──
        conversationId = arguments?.getInt("conversationId", -1) ?: -1
        // Missing arguments fall back to -1 or an empty string.
        withChatterId = arguments?.getInt("withChatterId", -1) ?: -1
        withUsername = arguments?.getString("withUsername", "") ?: ""
        withAvatar = arguments?.getString("withAvatar", "") ?: ""

        Log.d(TAG, "onViewCreated: conversationId=$conversationId, withChatterId=$withChatterId, withUsername=$withUsername")

        // Either id is enough to stay: with conversationId -1 and withChatterId 42 the screen
        // opens and both values go to loadConversation.
        if (conversationId <= 0 && withChatterId <= 0) {
            findNavController().popBackStack()
            return
        }

        // ── My chatter ID ──
        val myId = SessionManager(requireContext()).getChatterId()

        // ── Top bar ──
        binding.tvPartnerUsername.text = withUsername
        // A blank avatar gives null, so Glide is never called. An absolute http or https value is
        // used unchanged, and any other value is treated as a path appended to the API host.
        val avatarUrl = withAvatar.takeIf { it.isNotBlank() }?.let { avatar ->
            if (avatar.startsWith("http://") || avatar.startsWith("https://")) {
                avatar
            } else {
                "https://api.example$avatar"
            }
        }
        if (!avatarUrl.isNullOrBlank()) {
            Glide.with(this)
                .load(avatarUrl)
                .circleCrop()
                .placeholder(android.R.drawable.ic_menu_myplaces)
                .into(binding.ivPartnerAvatar)
        }

        binding.btnBack.setOnClickListener {
            findNavController().popBackStack()
        }

        // ── RecyclerView ──
        messageAdapter = DmMessageAdapter(myId, withAvatar.takeIf { it.isNotBlank() }, this::showImagePreview)
        binding.rvMessages.apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                // stackFromEnd keeps a short conversation anchored at the bottom, next to the
                // composer.
                stackFromEnd = true
            }
            adapter = messageAdapter
        }
        // Read before the insets listener is installed, so the base is the layout value and not a
        // padding the listener already changed.
        baseMessagesBottomPadding = binding.rvMessages.paddingBottom

        // ── Send button ──
        binding.btnSend.setOnClickListener {
            // Whitespace-only input is ignored. The trimmed text is sent, and the field is cleared
            // only after that.
            val text = binding.etMessage.text?.toString()?.trim() ?: ""
            if (text.isBlank()) return@setOnClickListener
            viewModel.sendMessage(text)
            binding.etMessage.text?.clear()
        }

        // ── Image button ──
        binding.btnImage.setOnClickListener {
            // A cancelled picker returns a null Uri, which the launcher callback drops.
            pickImage.launch("image/*")
        }

        // ── Request / share number buttons ──
        binding.btnAskNumberNormal.setOnClickListener { requestNumber() }
        // The normal and locked composers each carry their own copy of these buttons; applyLimits
        // shows only one set at a time, so both sets trigger the same actions.
        binding.btnAskNumber.setOnClickListener { requestNumber() }
        binding.btnShareNumberNormal.setOnClickListener { showShareNumberDialog() }
        binding.btnShareNumber.setOnClickListener { showShareNumberDialog() }

        setupKeyboardInsets()

        // ── Observe viewmodel ──
        observeViewModel()

        // ── Load conversation ──
        viewModel.loadConversation(
            conversationId = conversationId,
            withId = withChatterId
        )
    }

    private fun setupKeyboardInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Subtracting the navigation-bar inset leaves only the part of the keyboard above it.
            // For example, an IME bottom of 900 and a nav bottom of 48 give a lift of 852, and a
            // hidden keyboard gives 0 after coercion.
            val keyboardHeight = (imeInsets.bottom - navigationInsets.bottom).coerceAtLeast(0)
            val mainActivity = activity as? MainActivity

            Log.d(TAG, "keyboardInsets imeBottom=${imeInsets.bottom} navBottom=${navigationInsets.bottom} lift=$keyboardHeight")

            // translationY moves the composer without a relayout. The list padding then makes room
            // for the composer height plus the lift, so the last message is not hidden; that
            // height can still be 0 before the first layout.
            binding.layoutComposerArea.translationY = -keyboardHeight.toFloat()
            binding.rvMessages.setPadding(
                binding.rvMessages.paddingLeft,
                binding.rvMessages.paddingTop,
                binding.rvMessages.paddingRight,
                baseMessagesBottomPadding + binding.layoutComposerArea.height + keyboardHeight
            )
            // Only hides the bottom nav; it is shown again in onDestroyView, not when the keyboard
            // closes.
            if (keyboardHeight > 0) {
                mainActivity?.hideBottomNav()
            }
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Makes the listener run once now instead of waiting for the next insets change.
        ViewCompat.requestApplyInsets(binding.root)
    }

    private fun observeViewModel() {
        // The submitList callback runs after the diff is applied, so the scroll targets the new
        // last index; for example, 12 messages scroll to position 11.
        viewModel.messages.observe(viewLifecycleOwner) { messages ->
            messageAdapter.submitList(messages) {
                // The diff can land after onDestroyView has dropped the binding.
                if (messages.isNotEmpty()) {
                    _binding?.rvMessages?.scrollToPosition(messages.size - 1)
                }
            }
        }

        viewModel.limits.observe(viewLifecycleOwner) { limits ->
            applyLimits(limits)
        }

        // Only errors are surfaced here; other Resource states are ignored.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state is Resource.Error) {
                showSnackbar(state.message)
            }
        }

        // Both send and image are disabled while an upload is running.
        viewModel.uploadState.observe(viewLifecycleOwner) { uploading ->
            binding.btnImage.isEnabled = !uploading
            binding.btnSend.isEnabled = !uploading
        }
    }

    private fun applyLimits(limits: DmLimits) {
        bindNumberRequestState(limits)
        bindShareNumberState(limits)

        // Number actions stay visible once a request has been made, so the requested label remains
        // on screen. Share actions appear when the limits ask for them or a number was already
        // shared.
        val showNumberActions = limits.canRequestNumber || limits.myRequestCount > 0
        val showShareActions = limits.shouldShowShareNumber || limits.hasSharedNumber

        // For example, canSendMessage false with canRequestNumber true gives the locked layout
        // with the banner and a visible btnAskNumber.
        if (limits.canSendMessage) {
            // ── Normal mode ──
            binding.composerNormal.visibility = View.VISIBLE
            binding.composerLocked.visibility = View.GONE
            binding.layoutLimitBanner.visibility = View.GONE

            binding.composerActions.visibility =
                if (showNumberActions || showShareActions) View.VISIBLE else View.GONE
            binding.btnAskNumberNormal.isVisible = showNumberActions
            binding.btnShareNumberNormal.isVisible = showShareActions
        } else {
            // ── Locked mode ──
            binding.composerNormal.visibility = View.GONE
            binding.composerActions.visibility = View.GONE
            binding.layoutLimitBanner.visibility = View.VISIBLE
            binding.composerLocked.visibility = View.VISIBLE
            binding.composerLocked.visibility =
                if (showNumberActions || showShareActions) View.VISIBLE else View.GONE
            binding.btnAskNumber.isVisible = showNumberActions
            binding.btnShareNumber.isVisible = showShareActions
        }
    }

    private fun bindNumberRequestState(limits: DmLimits) {
        val requestCount = limits.myRequestCount
        val requested = requestCount > 0
        // An existing request disables the button even while canRequestNumber is true. For
        // example, myRequestCount 1 gives the requested label, a disabled button and alpha 0.72.
        val canClick = limits.canRequestNumber && !requested
        val label = if (requested) {
            getString(R.string.dm_number_requested)
        } else {
            getString(R.string.dm_ask_number)
        }

        binding.btnAskNumberNormal.text = label
        binding.btnAskNumber.text = label
        binding.btnAskNumberNormal.isEnabled = canClick
        binding.btnAskNumber.isEnabled = canClick
        binding.btnAskNumberNormal.alpha = if (canClick) 1f else 0.72f
        binding.btnAskNumber.alpha = if (canClick) 1f else 0.72f
    }

    private fun bindShareNumberState(limits: DmLimits) {
        val shared = limits.hasSharedNumber
        // Once a number is shared the button shows the shared label and stays disabled, whatever
        // shouldShowShareNumber says.
        val canClick = limits.shouldShowShareNumber && !shared
        val label = if (shared) {
            getString(R.string.dm_number_shared)
        } else {
            getString(R.string.dm_share_number)
        }

        binding.btnShareNumberNormal.text = label
        binding.btnShareNumber.text = label
        binding.btnShareNumberNormal.isEnabled = canClick
        binding.btnShareNumber.isEnabled = canClick
        binding.btnShareNumberNormal.alpha = if (canClick) 1f else 0.72f
        binding.btnShareNumber.alpha = if (canClick) 1f else 0.72f
    }

    private fun requestNumber() {
        viewModel.requestNumber()
    }

    private fun showShareNumberDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_share_number, null)
        val tvTitle = dialogView.findViewById<android.widget.TextView>(R.id.tvTitle)
        val tvMessage = dialogView.findViewById<android.widget.TextView>(R.id.tvMessage)
        val etPhone = dialogView.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.etPhoneNumber)

        tvTitle.text = "Share your number"
        tvMessage.text = "Enter your Kenyan phone number to share with $withUsername"

        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(
            requireContext(),
            R.style.ThemeOverlay_KAD_PostActionDialog
        )
            .setView(dialogView)
            .create()

        dialogView.findViewById<View>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        // A blank entry keeps the dialog open and shows a snackbar. Otherwise the dialog is
        // dismissed and the trimmed text goes to shareNumber unchecked.
        dialogView.findViewById<View>(R.id.btnShare).setOnClickListener {
            val phone = etPhone.text?.toString()?.trim() ?: ""
            if (phone.isBlank()) {
                showSnackbar("Enter a phone number")
            } else {
                dialog.dismiss()
                viewModel.shareNumber(phone)
            }
        }
        dialog.show()
        // A transparent window background lets only the inflated layout's own shape show.
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    /**
     * Opened from the adapter's image taps; the surface colour fills the view while loading and
     * when the load fails.
     */
    private fun showImagePreview(imageUrl: String) {
        val previewBinding = DialogProfileImagePreviewBinding.inflate(layoutInflater)
        Glide.with(this)
            .load(imageUrl)
            .fitCenter()
            .placeholder(R.color.color_surface)
            .error(R.color.color_surface)
            .into(previewBinding.ivProfilePreview)

        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(
            requireContext(),
            R.style.ThemeOverlay_KAD_ProfilePreviewDialog
        )
            .setView(previewBinding.root)
            .create()

        previewBinding.btnClosePreview.setOnClickListener { dialog.dismiss() }
        dialog.show()
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    private fun showSnackbar(message: String) {
        // Returns quietly once the view is gone, since a dialog button or late callback can still
        // call this.
        val b = _binding ?: return
        Snackbar.make(b.root, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(requireContext().getColor(R.color.color_error))
            .setTextColor(requireContext().getColor(R.color.white))
            .show()
    }

    override fun onResume() {
        super.onResume()
        // FLAG_SECURE blocks screenshots and hides the content in the recent-apps view. It is set
        // on resume and cleared on pause, so other screens in the same activity are not affected.
        activity?.window?.setFlags(
            android.view.WindowManager.LayoutParams.FLAG_SECURE,
            android.view.WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    override fun onPause() {
        super.onPause()
        activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onDestroyView() {
        // Reset while the binding still exists. Removing the listener stops later insets passes
        // from touching views, and the bottom nav comes back because the keyboard handler may have
        // hidden it.
        binding.layoutComposerArea.translationY = 0f
        binding.rvMessages.setPadding(
            binding.rvMessages.paddingLeft,
            binding.rvMessages.paddingTop,
            binding.rvMessages.paddingRight,
            baseMessagesBottomPadding
        )
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, null)
        (activity as? MainActivity)?.showBottomNav()
        super.onDestroyView()
        // Cleared after super, so later code sees the view as gone through _binding.
        _binding = null
    }
}
