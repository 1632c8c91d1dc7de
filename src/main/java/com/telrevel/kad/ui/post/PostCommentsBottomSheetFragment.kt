/*
 * Shows a post's comments in a bottom sheet that fills 92% of the screen, with a composer for new
 * comments and replies, @mention autocomplete, like, delete and profile navigation. The
 * companion's show() puts the ids in arguments, onCreate reads them, and onViewCreated wires the
 * adapters and observers before asking CommentsViewModel for the post and its comments. The
 * keyboard is handled by hand: the dialog window is set not to resize, and window-inset callbacks
 * on the sheet container move the composer up and pad the list by the keyboard height.
 * localCommentCount changes on each successful submit or delete and is sent back as a fragment
 * result when the view is destroyed. Scrolling to a just-posted comment or a deep-linked one waits
 * for the adapter's list-applied callback and then uses posted or delayed runnables, each of which
 * checks that the binding still exists.
 */
package com.telrevel.kad.ui.post

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.model.Comment
import com.telrevel.kad.databinding.BottomSheetPostCommentsBinding
import com.telrevel.kad.databinding.DialogPostActionConfirmBinding
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.SessionManager
import com.telrevel.kad.utils.extractMentionQuery
import com.telrevel.kad.utils.insertMention
import com.telrevel.kad.utils.normalizeMentionUsername

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PostCommentsBottomSheetFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * TAG is also the fragment-manager tag that show() uses, besides being a log tag.
         */
        private const val TAG           = "PostCommentsBottomSheet"
        private const val TAG_DEBUG     = "CommentsSheetIme"
        private const val TAG_PATH      = "CommentsPathProof"
        /**
         * Argument keys written by show() and read back once in onCreate.
         */
        private const val ARG_POST_ID       = "postId"
        private const val ARG_COMMENT_ID    = "commentId"
        private const val ARG_COMMENT_COUNT = "commentCount"

        /**
         * Open the bottom sheet for [postId].
         *
         * @param commentId     Comment to highlight & scroll to.
         * @param commentCount  Already-known comment count, used as the starting local count.
         */
        fun show(
            host             : Fragment,
            postId           : Int,
            commentId        : Int = -1,
            commentCount     : Int = 0
        ) {
            // The sheet goes on the host's childFragmentManager, so the host becomes
            // parentFragment; navigateToProfile relies on that, and the count result sent from
            // onDestroyView goes to that same manager.
            Log.d(TAG_PATH, "PostCommentsBottomSheetFragment.show postId=$postId commentId=$commentId host=${host.javaClass.simpleName}")
            PostCommentsBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_POST_ID,       postId)
                    putInt(ARG_COMMENT_ID,    commentId)
                    putInt(ARG_COMMENT_COUNT, commentCount)
                }
            }.show(host.childFragmentManager, TAG)
        }
    }

    // ── State ─────────────────────────────────────────────────────────────
    private var _binding       : BottomSheetPostCommentsBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView. Any callback that may run later checks
     * _binding for null first, because this getter throws once the view is gone.
     */
    private val binding get()  = _binding!!

    /**
     * -1 means no post or no deep-link target. targetScrollHandled makes sure the deep-link scroll
     * runs for the first successful list only.
     */
    private var postId               = -1
    private var targetCommentId      = -1
    private var targetScrollHandled  = false
    /** Running count tracked locally; reported back to the feed on dismiss. */
    private var localCommentCount    = 0

    /**
     * The view model is scoped to this sheet, so it lives only as long as the sheet does.
     */
    private val viewModel    : CommentsViewModel by viewModels()
    private lateinit var sessionManager  : SessionManager
    private lateinit var commentAdapter  : CommentAdapter
    private lateinit var mentionAdapter  : MentionSuggestionAdapter
    /**
     * Holds the current debounced mention search. Each text change cancels it before a new one
     * starts, and onDestroyView cancels it too.
     */
    private var mentionJob               : Job? = null
    
    // ── Pending scroll state ───────────────────────────────────────────────
    /** Comment to scroll to once the list updates after a submit. */
    private var pendingScrollCommentId: Int? = null

    // ───────────────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postId           = requireArguments().getInt(ARG_POST_ID,       -1)
        targetCommentId  = requireArguments().getInt(ARG_COMMENT_ID,    -1)
        // Starts from the count the caller passed in, 0 if none. Submits and deletes then adjust
        // it here.
        localCommentCount = requireArguments().getInt(ARG_COMMENT_COUNT, 0)
        Log.d(TAG_PATH, "onCreate postId=$postId")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog fragment adds the returned root to the sheet
        // itself.
        _binding = BottomSheetPostCommentsBinding.inflate(inflater, container, false)
        Log.d(TAG_PATH, "onCreateView root=${_binding?.root?.javaClass?.simpleName}")
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // ADJUST_NOTHING stops the dialog window from resizing or panning for the keyboard.
        // Keeping the composer visible is left to the inset listener and animation callback set up
        // in attachDebugAndKeyboardInsets.
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
        Log.d(TAG_PATH, "onStart postId=$postId dialog=${dialog != null}")
        Log.d(
            TAG_PATH,
            "softInput activity=${requireActivity().window.attributes.softInputMode} " +
                "dialog=${dialog?.window?.attributes?.softInputMode}"
        )

        // Apply height & expand
        val bottomSheet = (dialog as? BottomSheetDialog)?.findViewById<View>(
            R.id.design_bottom_sheet
        ) ?: return
        // Kept so later inset refreshes and logs target the sheet container rather than the
        // fragment root. The listeners below stay on this container from an earlier start, so
        // they are attached once.
        val listenersAttached = sheetHostView === bottomSheet
        sheetHostView = bottomSheet
        Log.d(
            TAG_PATH,
            "design_bottom_sheet found " +
                "class=${bottomSheet.javaClass.simpleName} " +
                "height=${bottomSheet.height} top=${bottomSheet.top}"
        )
        // The height and expanded state are applied on every start, even when the listeners
        // already exist.
        applySheetHeight(bottomSheet)
        if (listenersAttached) return

        // Keep the input above the keyboard:
        //  • Composer translates UP by the keyboard height via WindowInsets
        //  • RecyclerView bottom padding = composer height + keyboard height
        bottomSheet.doOnLayout {
            Log.d(
                TAG_PATH,
                "sheet doOnLayout hostHeight=${bottomSheet.height} " +
                    "top=${bottomSheet.top} composerHeight=${binding.layoutComposerStack.height} " +
                    "inputBarHeight=${binding.layoutCommentInputBar.height}"
            )
            // Runs after the sheet's first layout, so composer height is measured before the first
            // inset pass uses it for list padding.
            attachDebugAndKeyboardInsets(bottomSheet)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before setupAvatar, which reads the avatar URL from it. The same holds for
        // setupComments before observeViewModel, which submits lists to commentAdapter, and
        // setupMentionSuggestions before setupInput, whose text watcher can hide suggestions
        // through mentionAdapter.
        sessionManager = SessionManager(requireContext())
        Log.d(
            TAG_PATH,
            "onViewCreated rootHeight=${binding.root.height} " +
                "composer=${binding.layoutComposerStack.id} inputBar=${binding.layoutCommentInputBar.id}"
        )
        setupAvatar()
        setupMentionSuggestions()
        setupComments()
        setupInput()
        observeViewModel()
        viewModel.loadPost(postId)
        viewModel.loadComments(postId)
    }

    // ── Comment list ───────────────────────────────────────────────────────

    private fun setupComments() {
        // Reply puts the comment into the view model's reply target and focuses the input. Profile
        // taps close the sheet before navigating. A long press offers deletion only when the
        // comment's chatterId equals the signed-in user's id; for anyone else's comment it does
        // nothing.
        commentAdapter = CommentAdapter(
            onReply = { comment ->
                viewModel.setReplyTo(comment)
                focusCommentInput()
            },
            onLike  = { comment ->
                viewModel.toggleCommentLike(comment.id)
            },
            onProfileClick = { chatterId, username ->
                val args = Bundle().apply {
                    putInt("chatterId", chatterId)
                    putString("username", username)
                }
                dismiss()
                navigateToProfile(args)
            },
            onMentionClick = { username ->
                navigateToMentionedUser(username)
            },
            onLongPress = { comment ->
                if (comment.chatterId == sessionManager.chatterId) showDeleteAction(comment)
            }
        )
        binding.rvComments.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = commentAdapter
        }
    }

    // ── Keyboard / input ───────────────────────────────────────────────────

    private fun setupInput() {
        binding.btnCancelReply.setOnClickListener { viewModel.clearReply() }

        // Blank or whitespace-only input is ignored. The trimmed text is stored in lastCommentText
        // so the submitState error branch can put it back in the field.
        binding.btnSend.setOnClickListener {
            val text = binding.etComment.text?.toString().orEmpty().trim()
            if (text.isBlank()) return@setOnClickListener
            lastCommentText = text
            // Taken before submitting, from the current reply target. A reply to a reply gives
            // that reply's parentId, and a reply to a top-level comment gives its own id, so the
            // top-level thread the new reply joins is the one expanded.
            val replyParentId = viewModel.replyTarget.value?.let { it.parentId ?: it.id }
            binding.etComment.text?.clear()
            binding.etComment.clearFocus()
            hideKeyboard()
            viewModel.submitComment(postId, text)
            if (replyParentId != null) {
                commentAdapter.ensureParentExpanded(replyParentId)
            }
        }

        // Mention autocomplete
        binding.etComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                // selectionEnd can be -1 when there is no selection, so it is clamped to 0 before
                // extractMentionQuery uses it.
                val cursor = binding.etComment.selectionEnd.coerceAtLeast(0)
                val query = extractMentionQuery(text, cursor)
                mentionJob?.cancel()
                if (query != null) {
                    // 300 ms debounce: each keystroke cancels the previous job, so only the last
                    // query typed within 300 ms reaches searchMentions. The job runs in the view
                    // lifecycle scope, so it ends with the view.
                    mentionJob = viewLifecycleOwner.lifecycleScope.launch {
                        delay(300)
                        searchMentions(query)
                    }
                } else {
                    hideMentionSuggestions()
                }
            }
        })

        binding.etComment.setOnFocusChangeListener { _, hasFocus ->
            logInputViewChain("focus=$hasFocus")
            Log.d(
                TAG_PATH,
                "etComment focus=$hasFocus sheetTranslation=${view?.translationY} " +
                    "composerTranslation=${binding.layoutComposerStack.translationY} " +
                    "inputBarTranslation=${binding.layoutCommentInputBar.translationY} " +
                    "inputBarBottom=${binding.layoutCommentInputBar.bottom} " +
                    "inputParent=${binding.etComment.parent?.javaClass?.simpleName}"
            )
            if (hasFocus) {
                // Posted, so the inset refresh runs after the focus change settles. It re-runs the
                // inset listener on the sheet host.
                requestComposerInsetsRefresh("focusChange")
            }
        }
    }

    private fun attachDebugAndKeyboardInsets(insetHost: View) {
        val composerStack = binding.layoutComposerStack
        val commentList = binding.rvComments
        // Read once when the listeners are attached. Each inset pass then adds composer height and
        // keyboard lift to this base, so repeated passes do not stack padding on top of padding.
        val baseListBottomPaddingPx = commentList.paddingBottom

        Log.d(
            TAG_PATH,
            "attachInsets host=${insetHost.javaClass.simpleName} " +
                "root=${binding.root.javaClass.simpleName} composerHeight=${composerStack.height} " +
                "inputBarHeight=${binding.layoutCommentInputBar.height} " +
                "listPaddingBottom=$baseListBottomPaddingPx"
        )

        Log.d(
            TAG_PATH,
            "attachInsets targets composerVisible=${composerStack.visibility} " +
                "inputVisible=${binding.layoutCommentInputBar.visibility} " +
                "etParent=${binding.etComment.parent?.javaClass?.simpleName}"
        )

        // This listener and the next one only log layout changes; they change nothing.
        composerStack.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            Log.d(
                TAG_PATH,
                "composerLayout top=$top bottom=$bottom translationY=${composerStack.translationY}"
            )
        }
        binding.layoutCommentInputBar.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            Log.d(
                TAG_PATH,
                "inputBarLayout top=$top bottom=$bottom translationY=${binding.layoutCommentInputBar.translationY}"
            )
            logInputViewChain("inputBarLayout")
        }

        ViewCompat.setOnApplyWindowInsetsListener(insetHost) { _, insets ->
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // The navigation bar is subtracted because the sheet already sits above it, and the
            // result is clamped so it never goes negative. Example: ime 900, nav 48 gives a lift
            // of 852 px.
            val keyboardOffsetPx = (ime - nav).coerceAtLeast(0).toFloat()

            applyComposerLift(keyboardOffsetPx, "hostInsets")

            // Pin the list clear of the composer + keyboard.
            val listBottomPaddingPx =
                baseListBottomPaddingPx + composerStack.height + keyboardOffsetPx.toInt()
            commentList.setPadding(
                commentList.paddingLeft,
                commentList.paddingTop,
                commentList.paddingRight,
                listBottomPaddingPx
            )

            Log.d(
                TAG_PATH,
                "hostInsets ime=$ime nav=$nav lift=$keyboardOffsetPx composerHeight=${composerStack.height} " +
                    "composerTranslation=${composerStack.translationY} inputBarHeight=${binding.layoutCommentInputBar.height} " +
                    "inputBarTranslation=${binding.layoutCommentInputBar.translationY} " +
                    "listBottomPadding=${commentList.paddingBottom} " +
                    "inputBarTop=${binding.layoutCommentInputBar.top} inputBarBottom=${binding.layoutCommentInputBar.bottom}"
            )
            logInputViewChain("hostInsets")
            insets
        }

        ViewCompat.setWindowInsetsAnimationCallback(
            insetHost,
            object : WindowInsetsAnimationCompat.Callback(
                WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE
            ) {
                override fun onProgress(
                    insets: WindowInsetsCompat,
                    runningAnimations: MutableList<WindowInsetsAnimationCompat>
                ): WindowInsetsCompat {
                    val ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                    val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                    val keyboardOffsetPx = (ime - nav).coerceAtLeast(0).toFloat()
                    applyComposerLift(keyboardOffsetPx, "animation")
                    val bottomPadding = baseListBottomPaddingPx + composerStack.height + keyboardOffsetPx.toInt()
                    commentList.setPadding(
                        commentList.paddingLeft,
                        commentList.paddingTop,
                        commentList.paddingRight,
                        bottomPadding
                    )
                    // Insets are returned unchanged, so nothing here consumes them for the views
                    // below.
                    return insets
                }
            }
        )

        // This callback only logs sheet state changes and slides.
        BottomSheetBehavior.from(insetHost).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Log.d(
                    TAG_PATH,
                    "sheetState=$newState top=${bottomSheet.top} " +
                        "height=${bottomSheet.height} translationY=${bottomSheet.translationY}"
                )
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.d(
                    TAG_PATH,
                    "sheetSlide offset=$slideOffset top=${bottomSheet.top} height=${bottomSheet.height}"
                )
            }
        })

        Log.d(TAG_PATH, "requestApplyInsets composer/host")
        // Asks for an inset pass right away, so the lift and padding match any keyboard already on
        // screen without waiting for the next change.
        ViewCompat.requestApplyInsets(composerStack)
        ViewCompat.requestApplyInsets(insetHost)
    }

    private fun requestComposerInsetsRefresh(reason: String) {
        // Falls back to the fragment root when onStart has not found the sheet container yet.
        val host = sheetHostView ?: binding.root
        logInputViewChain("request=$reason")
        Log.d(
            TAG_PATH,
            "requestComposerInsetsRefresh reason=$reason " +
                "hostHeight=${host.height} composerHeight=${binding.layoutComposerStack.height} " +
                "inputBarHeight=${binding.layoutCommentInputBar.height}"
        )
        // Posted, so the refresh runs after the current layout or focus work rather than in the
        // middle of it.
        host.post {
            Log.d(
                TAG_PATH,
                "requestComposerInsetsRefresh post reason=$reason " +
                    "hostHeight=${host.height} composerHeight=${binding.layoutComposerStack.height} " +
                    "inputBarHeight=${binding.layoutCommentInputBar.height}"
            )
            ViewCompat.requestApplyInsets(binding.layoutComposerStack)
            ViewCompat.requestApplyInsets(host)
        }
    }

    private fun setupMentionSuggestions() {
        mentionAdapter = MentionSuggestionAdapter { chatter ->
            val cursor = binding.etComment.selectionEnd.coerceAtLeast(0)
            binding.etComment.text?.let { editable ->
                val newCursor = insertMention(editable, cursor, chatter.id, chatter.username)
                binding.etComment.setSelection(newCursor)
                hideMentionSuggestions()
            }
        }
        binding.rvMentionSuggestions.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mentionAdapter
        }
    }

    private fun setupAvatar() {
        val raw = sessionManager.avatarUrl.takeIf { !it.isNullOrBlank() }
        val url = when {
            raw.isNullOrBlank() -> null
            // Absolute http or https URLs are used as they are. Any other non-blank value is
            // treated as a relative path and appended to a fixed host. With no URL, no image is
            // loaded.
            raw.startsWith("http://") || raw.startsWith("https://") -> raw
            else -> "https://feed.example$raw"
        }
        if (!url.isNullOrBlank()) {
            Glide.with(this)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .override(72, 72)
                .into(binding.ivUserAvatar)
        }
    }

    // ── Observers ─────────────────────────────────────────────────────────

    private fun observeViewModel() {
        viewModel.comments.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                is Resource.Loading -> binding.progressComments.visibility = View.VISIBLE
                is Resource.Success -> {
                    binding.progressComments.visibility = View.GONE
                    // The callback runs once the adapter has applied the new list, so positions
                    // looked up inside it match what is shown.
                    commentAdapter.submitComments(resource.data) {
                        // Scroll to a new comment that was just added (from submit)
                        pendingScrollCommentId?.let { revealCommentAfterUpdate(it) }
                        // Deep-link scroll — only fires once on initial load
                        if (targetCommentId != -1 && !targetScrollHandled) {
                            targetScrollHandled = true
                            scrollToTargetComment(resource.data, targetCommentId)
                        }
                    }
                    // Re-apply the sheet height after list updates.
                    (dialog as? BottomSheetDialog)
                        ?.findViewById<View>(R.id.design_bottom_sheet)
                        ?.let { applySheetHeight(it) }
                }
                is Resource.Error -> {
                    binding.progressComments.visibility = View.GONE
                    showSnackbar(resource.message)
                }
            }
        }

        viewModel.replyTarget.observe(viewLifecycleOwner) { comment ->
            if (comment != null) {
                binding.replyBanner.visibility = View.VISIBLE
                binding.tvReplyingTo.text = buildReplyingToText(comment.username)
            } else {
                binding.replyBanner.visibility = View.GONE
            }
        }

        viewModel.submitState.observe(viewLifecycleOwner) { state ->
            when (state) {
                // null means there is no submit result to handle.
                null -> Unit
                is Resource.Loading -> {
                    binding.btnSend.isEnabled = false
                    binding.etComment.isEnabled = false
                }
                is Resource.Success -> {
                    binding.btnSend.isEnabled = true
                    binding.etComment.isEnabled = true
                    localCommentCount++
                    pendingScrollCommentId = state.data.id
                    revealCommentAfterUpdate(state.data.id)
                    viewModel.clearSubmitState()
                }
                is Resource.Error -> {
                    binding.btnSend.isEnabled = true
                    binding.etComment.isEnabled = true
                    // Puts the text that failed to send back in the field, since the send click
                    // cleared it.
                    binding.etComment.setText(lastCommentText)
                    showSnackbar(state.message)
                    viewModel.clearSubmitState()
                }
            }
        }

        viewModel.deleteState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Success -> localCommentCount = maxOf(0, localCommentCount - 1)
                is Resource.Error   -> showSnackbar(state.message)
                else                -> Unit
            }
        }
    }

    // ── Mentions ──────────────────────────────────────────────────────────

    // Runs inside the debounce job, so cancelling that job also stops the request.
    private suspend fun searchMentions(query: String) = coroutineScope {
        // Because this is coroutineScope plus launch, the network call belongs to the debounce
        // job, as the comment above notes.
        launch {
            try {
                val response = RetrofitClient.api.searchChatters(query)
                // The view may have been destroyed while the request was running, so the binding
                // is checked before it is touched.
                if (_binding == null) return@launch
                val results = response.body()?.chatters.orEmpty()
                // An empty or missing body hides the card instead of showing an empty list.
                if (results.isEmpty()) { hideMentionSuggestions(); return@launch }
                mentionAdapter.submitList(results)
                binding.cardMentionSuggestions.visibility = View.VISIBLE
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a newer keystroke or the view ending really stops
                // the coroutine. Any other failure just hides the suggestions.
                throw e
            } catch (e: Exception) {
                hideMentionSuggestions()
            }
        }
    }

    private fun hideMentionSuggestions() {
        if (_binding == null) return
        binding.cardMentionSuggestions.visibility = View.GONE
        mentionAdapter.submitList(emptyList())
    }

    private fun navigateToMentionedUser(username: String) {
        val canonical = normalizeMentionUsername(username)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = RetrofitClient.api.searchChatters(canonical)
                if (_binding == null) return@launch
                val match = response.body()?.chatters
                    ?.firstOrNull { it.username.equals(canonical, ignoreCase = true) }
                // An id of 0 or less is treated as not found, the same as no match.
                if (match != null && match.id > 0) {
                    val args = Bundle().apply {
                        putInt("chatterId", match.id)
                        putString("username", match.username)
                    }
                    // The sheet is dismissed before navigating. showSnackbar returns early once
                    // the binding is gone.
                    dismiss()
                    navigateToProfile(args)
                } else {
                    showSnackbar("User not found")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showSnackbar("User not found")
            }
        }
    }

    private fun navigateToProfile(args: Bundle) {
        // With no parent fragment, nothing happens. show() always attaches the sheet to a host
        // fragment, whose NavController is used here.
        val hostFragment = parentFragment ?: return
        val hostNav = hostFragment.findNavController()
        val action = hostNav.currentDestination
            ?.getAction(com.telrevel.kad.R.id.action_feedFragment_to_profileFragment)
        // The feed-to-profile action is used when the host's current destination defines it. From
        // any other destination the code navigates straight to the profile destination id with the
        // same arguments.
        if (action != null) {
            hostNav.navigate(com.telrevel.kad.R.id.action_feedFragment_to_profileFragment, args)
        } else {
            hostNav.navigate(com.telrevel.kad.R.id.profileFragment, args)
        }
    }

    // ── UI helpers ────────────────────────────────────────────────────────

    private var lastCommentText = ""
    /**
     * The design_bottom_sheet container found in onStart. onStart compares against it to attach
     * the inset listeners once, and it stays null until that lookup succeeds.
     */
    private var sheetHostView: View? = null

    private fun focusCommentInput() {
        binding.etComment.requestFocus()
        // Show the keyboard and refresh composer insets once the input has focus.
        binding.etComment.post {
            logInputViewChain("focusCommentInput")
            Log.d(
                TAG_PATH,
                "focusCommentInput requestApplyInsets root=${binding.root.isLaidOut} " +
                    "hostDialog=${dialog != null}"
            )
            val imm = requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(binding.etComment, InputMethodManager.SHOW_IMPLICIT)
            requestComposerInsetsRefresh("focusCommentInput")
        }
    }

    private fun buildReplyingToText(username: String): CharSequence {
        val text = "Replying to @$username"
        val spannable = SpannableStringBuilder(text)
        // "Replying to " has no "@", so the first "@" is the one added before the username. For
        // "Replying to @amy", start is 12 and the span ends at 16.
        val start = text.indexOf("@")
        if (start >= 0) {
            // The bold runs from "@" to the end, so "Replying to @amy" bolds "@amy".
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    private fun showDeleteAction(comment: Comment) {
        val dialogBinding = DialogPostActionConfirmBinding.inflate(layoutInflater)
        // A comment with no parentId is top-level; any other is a reply. This only changes the
        // title.
        dialogBinding.tvTitle.text = if (comment.parentId == null) "Delete comment?" else "Delete reply?"
        dialogBinding.tvMessage.text = "This will remove it from the conversation."
        dialogBinding.btnConfirm.text = getString(com.telrevel.kad.R.string.action_delete)
        dialogBinding.btnConfirm.backgroundTintList =
            ColorStateList.valueOf(requireContext().getColor(com.telrevel.kad.R.color.color_error))
        dialogBinding.btnConfirm.setTextColor(requireContext().getColor(com.telrevel.kad.R.color.white))

        val dialog = MaterialAlertDialogBuilder(requireContext(), com.telrevel.kad.R.style.ThemeOverlay_KAD_PostActionDialog)
            .setView(dialogBinding.root)
            .create()

        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnConfirm.setOnClickListener {
            dialog.dismiss()
            // The view model does the deletion. The count and any error come back through the
            // deleteState observer.
            viewModel.deleteComment(comment.id)
        }
        dialog.show()
        // The window background is set to transparent after show(), so only the inflated custom
        // layout is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    private fun showSnackbar(message: String) {
        // Every snackbar uses the error colours, including the "User not found" messages.
        if (_binding == null) return          // Fragment destroyed — prevents crash
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(requireContext().getColor(com.telrevel.kad.R.color.color_error))
            .setTextColor(requireContext().getColor(com.telrevel.kad.R.color.white))
            .show()
    }

    /**
     * Schedule a smooth scroll to [commentId] in the adapter.
     */
    private fun revealCommentAfterUpdate(commentId: Int) {
        if (_binding == null) return          // Fragment destroyed — prevents crash
        // The adapter reports the position through the callback. NO_POSITION keeps
        // pendingScrollCommentId set, so the scroll is retried after the next list update.
        commentAdapter.revealComment(commentId) { pos ->
            if (pos != RecyclerView.NO_POSITION) {
                pendingScrollCommentId = null
                // Posted, so the smooth scroll starts after the RecyclerView has laid out the
                // revealed item.
                binding.rvComments.post {
                    binding.rvComments.smoothScrollToPosition(pos)
                }
            }
        }
    }

    /**
     * Scroll to and highlight the deep-linked comment.
     * If the comment is a reply, auto-expand its parent first.
     */
    private fun scrollToTargetComment(allComments: List<Comment>, targetId: Int) {
        // Nothing happens if the target id is not in the loaded comments.
        val target = allComments.find { it.id == targetId } ?: return
        val rv     = binding.rvComments

        rv.post {
            if (_binding == null) return@post          // Fragment destroyed — prevents crash

            if (target.parentId != null) {
                // Find the parent in the flat list and expand replies
                val parentPos = commentAdapter.currentList
                    .indexOfFirst { it.id == target.parentId }
                // If the reply's parent is not among the rows shown, the deep link stops here.
                if (parentPos < 0) return@post

                // Scroll to parent first so its toggle is visible
                rv.scrollToPosition(parentPos)
                // The second post waits for the scroll above to bind the parent's view holder.
                // Without it, findViewHolderForAdapterPosition could return null.
                rv.post {
                    if (_binding == null) return@post  // Binding nulled while waiting for post
                    // Trigger the expand programmatically via the holder's toggle
                    val vh = rv.findViewHolderForAdapterPosition(parentPos)
                    val toggle = vh?.itemView?.findViewById<View>(
                        com.telrevel.kad.R.id.tvRepliesToggle
                    )
                    if (toggle != null && toggle.visibility == View.VISIBLE) {
                        // Expands the replies through the same toggle a user would tap, so the
                        // adapter updates its rows as it would for a real tap.
                        toggle.performClick()
                        // Wait for expand animation then scroll to the reply
                        rv.postDelayed({
                            if (_binding == null) return@postDelayed   // Destroyed during animation
                            val replyPos = commentAdapter.currentList
                                .indexOfFirst { it.id == targetId }
                            if (replyPos >= 0) {
                                rv.smoothScrollToPosition(replyPos)
                                highlightCommentAt(replyPos, 400)
                            } else {
                                // Fallback: highlight the parent
                                highlightCommentAt(parentPos, 0)
                            }
                        }, 350)
                    } else {
                        // With no visible toggle or bound holder, the parent is highlighted in
                        // place of the reply.
                        highlightCommentAt(parentPos, 0)
                    }
                }
            } else {
                // Top-level comment — scroll directly & highlight
                val pos = commentAdapter.currentList
                    .indexOfFirst { it.id == targetId }
                if (pos >= 0) {
                    rv.smoothScrollToPosition(pos)
                    // The 600 ms highlight delay, and 400 ms for replies, give the smooth scroll
                    // time to bind the row. The highlight only runs if a view holder is bound at
                    // that position when the delay ends.
                    highlightCommentAt(pos, 600)
                }
            }
        }
    }

    /** Flash a highlight on the item at [position]. */
    private fun highlightCommentAt(position: Int, delayMs: Long = 300) {
        binding.rvComments.postDelayed({
            if (_binding == null) return@postDelayed   // Fragment destroyed — prevents crash
            val vh   = binding.rvComments.findViewHolderForAdapterPosition(position)
                ?: return@postDelayed
            val view = vh.itemView
            val from = requireContext().getColor(com.telrevel.kad.R.color.color_comment_highlight)
            // Fades the row background from the highlight colour to transparent over 900 ms, so
            // the row is left with a transparent background colour.
            val anim = ValueAnimator.ofArgb(from, android.graphics.Color.TRANSPARENT).apply {
                duration = 900
                addUpdateListener { view.setBackgroundColor(it.animatedValue as Int) }
            }
            anim.start()
        }, delayMs)
    }

    private fun hideKeyboard() {
        val imm = requireContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(binding.etComment.windowToken, 0)
    }

    /** Called by onStart and by comment-list updates to ensure the sheet stays at its full height. */
    private fun applySheetHeight(sheet: View) {
        val behavior = BottomSheetBehavior.from(sheet)
        // 92% of the display height. Example: a 2400 px tall display gives a 2208 px sheet.
        sheet.layoutParams.height =
            (resources.displayMetrics.heightPixels * 0.92f).toInt()
        behavior.apply {
            isFitToContents = true
            skipCollapsed   = false
            state           = BottomSheetBehavior.STATE_EXPANDED
        }
        // A layout request is needed so the new layoutParams height takes effect.
        sheet.requestLayout()
    }

    override fun onDestroyView() {
        // Stops any pending mention search before the binding is cleared.
        mentionJob?.cancel()
        // Report final comment count back to the feed so it can update the number
        // no matter which path (submit, delete, or both) changed it
        if (postId != -1) {
            // Sent on parentFragmentManager under "comment_count_updated" with "post_id" and
            // "new_count". A listener must be registered on that same manager, which show() makes
            // the host's childFragmentManager.
            parentFragmentManager.setFragmentResult(
                "comment_count_updated",
                bundleOf(
                    "post_id"  to postId,
                    "new_count" to localCommentCount
                )
            )
        }
        super.onDestroyView()
        // Cleared after super, so every later callback sees _binding as null and returns early.
        _binding = null
    }

    private fun logInputViewChain(reason: String) {
        val et = binding.etComment
        // Walks two levels up from the input and logs each view's position, height and
        // translation, along with the inputBar, composer and sheet host views. It only logs.
        val etParent = et.parent as? View
        val etGrandParent = etParent?.parent as? View
        val inputBar = binding.layoutCommentInputBar
        val composer = binding.layoutComposerStack
        val host = sheetHostView

        Log.d(
            TAG_PATH,
            "viewChain[$reason] " +
                "et=${et.javaClass.simpleName} id=${et.id} top=${et.top} bottom=${et.bottom} h=${et.height} ty=${et.translationY} parent=${et.parent?.javaClass?.simpleName}; " +
                "etParent=${etParent?.javaClass?.simpleName} id=${etParent?.id} top=${etParent?.top} bottom=${etParent?.bottom} h=${etParent?.height} ty=${etParent?.translationY} parent=${etParent?.parent?.javaClass?.simpleName}; " +
                "etGrandParent=${etGrandParent?.javaClass?.simpleName} id=${etGrandParent?.id} top=${etGrandParent?.top} bottom=${etGrandParent?.bottom} h=${etGrandParent?.height} ty=${etGrandParent?.translationY} parent=${etGrandParent?.parent?.javaClass?.simpleName}; " +
                "inputBar=${inputBar.javaClass.simpleName} id=${inputBar.id} top=${inputBar.top} bottom=${inputBar.bottom} h=${inputBar.height} ty=${inputBar.translationY} parent=${inputBar.parent?.javaClass?.simpleName}; " +
                "composerStack=${composer.javaClass.simpleName} id=${composer.id} top=${composer.top} bottom=${composer.bottom} h=${composer.height} ty=${composer.translationY} parent=${composer.parent?.javaClass?.simpleName}; " +
                "host=${host?.javaClass?.simpleName} id=${host?.id} top=${host?.top} bottom=${host?.bottom} h=${host?.height} ty=${host?.translationY} parent=${host?.parent?.javaClass?.simpleName}"
        )
    }

    private fun applyComposerLift(keyboardOffsetPx: Float, source: String) {
        // A negative translation moves the composer up by the keyboard lift. A lift of 0 puts it
        // back at its laid-out position.
        binding.layoutComposerStack.translationY = -keyboardOffsetPx
        Log.d(
            TAG_PATH,
            "applyComposerLift source=$source lift=$keyboardOffsetPx translationY=${binding.layoutComposerStack.translationY}"
        )
    }
}
