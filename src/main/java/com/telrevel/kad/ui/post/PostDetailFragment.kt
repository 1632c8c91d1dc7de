/*
 * Shows one post with its header, images and comments, and lets the signed-in user like the post,
 * reply, insert mentions and delete their own comments. onViewCreated reads the navigation
 * arguments, wires the adapters and listeners, starts the observers and then asks
 * CommentsViewModel to load the post and, unless comments are routed to a bottom sheet, the inline
 * comments. After that, every screen change arrives through the LiveData observers in
 * observeViewModel. The view binding exists only between onCreateView and onDestroyView, so posted
 * callbacks and coroutines check _binding before touching views.
 */
package com.telrevel.kad.ui.post

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telrevel.kad.R
import com.telrevel.kad.data.model.Comment
import com.telrevel.kad.data.model.Post
import com.telrevel.kad.data.model.PostImage
import com.telrevel.kad.databinding.DialogPostActionConfirmBinding
import com.telrevel.kad.databinding.FragmentPostDetailBinding
import com.telrevel.kad.utils.SessionManager
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.extractMentionQuery
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray

class PostDetailFragment : Fragment() {

    private val viewModel: CommentsViewModel by viewModels()
    /**
     * Created in onViewCreated before observeViewModel registers the observers, so it is
     * initialized before any comments reach submitComments.
     */
    private lateinit var commentAdapter: CommentAdapter
    private var _binding: FragmentPostDetailBinding? = null
    /**
     * Throws once onDestroyView has nulled _binding, which is why delayed and asynchronous code
     * checks _binding instead of using this accessor.
     */
    private val binding get() = _binding!!

    /**
     * -1 means the argument was missing; the bottom sheet is opened only when this is positive.
     */
    private var postId = -1
    /**
     * Comment to scroll to and highlight in the inline list; -1 disables that step.
     */
    private var targetCommentId = -1
    /**
     * Copied before targetCommentId may be reset below, so the bottom sheet still receives the
     * requested comment.
     */
    private var sheetCommentId = -1
    private var openCommentsSheetOnLaunch = false
    private var commentsSheetOpened = false
    /**
     * Makes the scroll and highlight run on the first successful comments emission only, not again
     * on later emissions.
     */
    private var targetScrollHandled = false
    private lateinit var sessionManager: SessionManager
    /**
     * Pending debounced mention search; each edit that yields a query replaces it.
     */
    private var mentionJob: Job? = null
    private lateinit var mentionAdapter: MentionSuggestionAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPostDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        postId = arguments?.getInt("postId", -1) ?: -1
        targetCommentId = arguments?.getInt("commentId", -1) ?: -1
        sheetCommentId = targetCommentId
        openCommentsSheetOnLaunch = arguments?.getBoolean(ARG_OPEN_COMMENTS_SHEET, false) ?: false
        // On the sheet route the inline list never scrolls to a target, because the sheet handles
        // the comment instead.
        if (openCommentsSheetOnLaunch) {
            targetCommentId = -1
        }
        sessionManager = SessionManager(requireContext())
        setupAvatar()
        setupMentionSuggestions()
        // Runs before any data loads, so the inline comment UI is never shown on the sheet route.
        if (openCommentsSheetOnLaunch) {
            suppressInlineCommentsUi()
        }

        commentAdapter = CommentAdapter(
            onReply = { comment ->
                viewModel.setReplyTo(comment)
                focusCommentInput()
            },
            onLike = { comment ->
                viewModel.toggleCommentLike(comment.id)
            },
            onProfileClick = { chatterId, username ->
                val bundle = Bundle().apply {
                    putInt("chatterId", chatterId)
                    putString("username", username)
                }
                findNavController().navigate(
                    R.id.action_postDetailFragment_to_profileFragment,
                    bundle
                )
            },
            onMentionClick = { username ->
                navigateToMentionedUser(username)
            },
            onLongPress = { comment ->
                Log.d(TAG, "Comment long press received for commentId=${comment.id}")
                if (comment.chatterId == sessionManager.chatterId) {
                    // Only the author of a comment gets the delete dialog; long presses on other
                    // comments are only logged.
                    showDeleteAction(comment)
                }
            }
        )

        binding.rvComments.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = commentAdapter
        }

        binding.toolbar.setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        binding.btnCancelReply.setOnClickListener { viewModel.clearReply() }

        binding.btnSend.setOnClickListener {
            // Surrounding whitespace is dropped, and input that is empty after trimming sends
            // nothing.
            val text = binding.etComment.text?.toString()?.trim() ?: ""
            if (text.isBlank()) return@setOnClickListener
            viewModel.submitComment(postId, text)
            // The field is cleared as soon as the text is handed to the view model, not when
            // submitState reports success.
            binding.etComment.text?.clear()
        }

        binding.etComment.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                // selectionEnd can be -1 when there is no selection, so it is clamped to 0 before
                // the query is extracted.
                val selectionEnd = binding.etComment.selectionEnd.coerceAtLeast(0)
                val query = extractMentionQuery(text, selectionEnd)
                // A non-null query starts a delayed search; null cancels any pending search and
                // hides the list.
                if (query != null) {
                    // Cancelling the previous job makes this a 300 ms debounce: typing "@al" with
                    // under 300 ms between keys launches three jobs, but only the last reaches
                    // searchMentions.
                    mentionJob?.cancel()
                    mentionJob = viewLifecycleOwner.lifecycleScope.launch {
                        delay(300)
                        searchMentions(query)
                    }
                } else {
                    mentionJob?.cancel()
                    hideMentionSuggestions()
                }
            }
        })

        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutComposerStack) { v, insets ->
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Uses the keyboard height while it is open and the navigation bar height otherwise,
            // never both; for example ime.bottom 800 and nav.bottom 48 give 800 px of padding, not
            // 848.
            val bottomPadding = if (ime.bottom > 0) ime.bottom else nav.bottom
            v.setPadding(0, 0, 0, bottomPadding)
            // Returning the insets unconsumed leaves them visible to other listeners.
            insets
        }

        observeViewModel()
        viewModel.loadPost(postId)
        // Inline comments are fetched only when they will be shown; on the sheet route the sheet
        // is given the post id instead.
        if (!openCommentsSheetOnLaunch) {
            viewModel.loadComments(postId)
        }

        // The sheet is opened only on a fresh start (savedInstanceState == null) and only for a
        // real post id (the default is -1), so recreating the fragment doesn't open it a second
        // time.
        // A view recreated on return from the back stack also has no saved state, so the sheet
        // remembers that it was opened.
        if (openCommentsSheetOnLaunch && savedInstanceState == null && postId > 0 && !commentsSheetOpened) {
            commentsSheetOpened = true
            Log.d(TAG, "Opening comments bottom sheet from notification route postId=$postId commentId=$sheetCommentId")
            // Defers showing the sheet to a later main-thread message; the guard skips it if the
            // fragment was detached or its view destroyed in the meantime.
            binding.root.post {
                if (!isAdded || _binding == null) return@post
                PostCommentsBottomSheetFragment.show(this, postId, sheetCommentId)
            }
        }
    }

    /**
     * Runs on every successful post emission, so the click listeners below are replaced each time
     * with ones that capture the latest post.
     */
    private fun bindPostHeader(post: Post) {
        binding.framePostHeaderLoading.visibility = View.GONE
        binding.layoutPostHeader.visibility = View.VISIBLE

        // Avatar
        val avatarUrl = post.avatarUrl
        if (!avatarUrl.isNullOrBlank()) {
            // Paths that start with "http" are used as is; anything else is treated as a relative
            // path and appended to the fixed media host prefix.
            val fullUrl = if (avatarUrl.startsWith("http")) avatarUrl
                          else "https://media.example$avatarUrl"
            // There is no else branch, so a blank avatar leaves the ImageView with whatever it
            // showed before.
            Glide.with(this).load(fullUrl).apply(RequestOptions.circleCropTransform())
                .into(binding.ivPostDetailAvatar)
        }

        binding.tvPostDetailUsername.text = post.username
        binding.tvPostDetailTime.text = formatTime(post.createdAt)
        binding.tvPostDetailContent.text = post.content
        binding.tvPostDetailCommentCount.text = post.commentCount.toString()

        updateLikeButton(post)

        binding.btnPostDetailLike.setOnClickListener {
            // Uses the fragment's postId argument rather than the bound post's id.
            viewModel.togglePostLike(postId)
        }

        val goToProfile = View.OnClickListener {
            val bundle = Bundle().apply {
                putInt("chatterId", post.chatterId)
                putString("username", post.username)
            }
            findNavController().navigate(
                R.id.action_postDetailFragment_to_profileFragment, bundle
            )
        }
        binding.ivPostDetailAvatar.setOnClickListener(goToProfile)
        binding.tvPostDetailUsername.setOnClickListener(goToProfile)

        // Images
        bindPostImages(post.images, post.hasImages)
    }

    /**
     * The count always shows likeCount; likedByMe selects both the filled or outlined icon and
     * whether the like tint is applied.
     */
    private fun updateLikeButton(post: Post) {
        binding.tvPostDetailLikeCount.text = post.likeCount.toString()
        if (post.likedByMe) {
            binding.btnPostDetailLike.setImageResource(R.drawable.ic_heart_filled_post)
            binding.btnPostDetailLike.setColorFilter(requireContext().getColor(R.color.color_like))
        } else {
            binding.btnPostDetailLike.setImageResource(R.drawable.ic_favorite_border)
            binding.btnPostDetailLike.clearColorFilter()
        }
    }

    private fun bindPostImages(images: List<PostImage>, hasImages: Int) {
        // hasImages is an Int flag: 0 hides the image area even when the list is not empty.
        if (hasImages == 0 || images.isEmpty()) {
            binding.flPostDetailImageContainer.visibility = View.GONE
            return
        }
        binding.flPostDetailImageContainer.visibility = View.VISIBLE

        // Prefers fullPath and falls back to thumbPath; an image with neither is dropped, so urls
        // can be shorter than images.
        val urls = images.mapNotNull { img ->
            val path = img.fullPath
            if (path != null) {
                if (path.startsWith("http")) path else "https://media.example$path"
            } else {
                val thumb = img.thumbPath ?: return@mapNotNull null
                if (thumb.startsWith("http")) thumb else "https://media.example$thumb"
            }
        }
        // The viewer receives every URL as one JSON array string in the Bundle, plus the index to
        // start at.
        val urlsJson = JSONArray(urls).toString()

        // All layouts are hidden first, so a rebind with a different image count does not leave
        // the previous layout visible.
        binding.ivPostDetailSingle.visibility = View.GONE
        binding.llDetailGrid2.visibility = View.GONE
        binding.llDetailGrid3.visibility = View.GONE
        binding.llDetailGrid4.visibility = View.GONE

        fun imgClick(startIndex: Int) {
            val bundle = Bundle().apply {
                putString("imageUrls", urlsJson)
                putInt("startIndex", startIndex)
            }
            findNavController().navigate(R.id.action_postDetail_to_imageViewer, bundle)
        }

        fun loadImg(url: String, iv: android.widget.ImageView, index: Int) {
            Glide.with(this).load(url).centerCrop().into(iv)
            iv.setOnClickListener { imgClick(index) }
        }

        // The layout is picked by the number of resolved URLs, not by images.size.
        when (urls.size) {
            // Every image lacked a path: nothing to show.
            0 -> binding.flPostDetailImageContainer.visibility = View.GONE
            1 -> {
                binding.ivPostDetailSingle.visibility = View.VISIBLE
                loadImg(urls[0], binding.ivPostDetailSingle, 0)
            }
            2 -> {
                binding.llDetailGrid2.visibility = View.VISIBLE
                loadImg(urls[0], binding.ivDetailGrid2a, 0)
                loadImg(urls[1], binding.ivDetailGrid2b, 1)
            }
            3 -> {
                binding.llDetailGrid3.visibility = View.VISIBLE
                loadImg(urls[0], binding.ivDetailGrid3a, 0)
                loadImg(urls[1], binding.ivDetailGrid3b, 1)
                loadImg(urls[2], binding.ivDetailGrid3c, 2)
            }
            else -> {
                binding.llDetailGrid4.visibility = View.VISIBLE
                loadImg(urls[0], binding.ivDetailGrid4a, 0)
                loadImg(urls[1], binding.ivDetailGrid4b, 1)
                loadImg(urls[2], binding.ivDetailGrid4c, 2)
                loadImg(urls[3], binding.ivDetailGrid4d, 3)
                // Beyond four images only the first four are shown, and the overlay shows the
                // rest: 6 URLs give "+2", and tapping it opens the viewer at index 3.
                if (urls.size > 4) {
                    binding.tvDetailMoreCount.visibility = View.VISIBLE
                    binding.tvDetailMoreCount.text = "+${urls.size - 4}"
                    binding.tvDetailMoreCount.setOnClickListener { imgClick(3) }
                } else {
                    binding.tvDetailMoreCount.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Picking a suggestion inserts the mention at the caret and moves the caret to the position
     * that insertMention returns; with no editable text it returns early and leaves the list open.
     */
    private fun setupMentionSuggestions() {
        mentionAdapter = MentionSuggestionAdapter { chatter ->
            val selectionEnd = binding.etComment.selectionEnd.coerceAtLeast(0)
            val newCursor = binding.etComment.text?.let { editable ->
                com.telrevel.kad.utils.insertMention(editable, selectionEnd, chatter.id, chatter.username)
            } ?: return@MentionSuggestionAdapter
            binding.etComment.setSelection(newCursor)
            hideMentionSuggestions()
        }
        binding.rvMentionSuggestions.layoutManager = LinearLayoutManager(requireContext())
        binding.rvMentionSuggestions.adapter = mentionAdapter
    }

    // Runs inside the debounce job, so cancelling that job also stops the request.
    private suspend fun searchMentions(query: String) = coroutineScope {
        launch {
            try {
                val response = com.telrevel.kad.data.api.RetrofitClient.api.searchChatters(query)
                // The view may be destroyed while the request is in flight; touching binding after that
                // would throw.
                if (_binding == null) return@launch
                // A null body is treated as no results, which hides the list.
                val chatters = response.body()?.chatters.orEmpty()
                if (chatters.isEmpty()) {
                    hideMentionSuggestions()
                    return@launch
                }
                mentionAdapter.submitList(chatters)
                binding.cardMentionSuggestions.visibility = View.VISIBLE
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                hideMentionSuggestions()
            }
        }
    }

    /**
     * Safe to call from coroutines that finish after the view is gone; it both hides the card and
     * empties the adapter.
     */
    private fun hideMentionSuggestions() {
        if (_binding == null) return
        binding.cardMentionSuggestions.visibility = View.GONE
        mentionAdapter.submitList(emptyList())
    }

    /**
     * The tapped span provides only a username, so the user id is looked up through the search
     * endpoint.
     */
    private fun navigateToMentionedUser(username: String) {
        val normalized = com.telrevel.kad.utils.normalizeMentionUsername(username)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = com.telrevel.kad.data.api.RetrofitClient.api.searchChatters(normalized)
                if (_binding == null) return@launch
                // Only a case-insensitive exact match on the normalized name counts; partial
                // matches returned by the search are ignored, and the first exact match wins.
                val match = response.body()?.chatters?.firstOrNull {
                    it.username.equals(normalized, ignoreCase = true)
                }
                // A missing match or a non-positive id is reported the same way as a failed
                // request.
                if (match == null || match.id <= 0) {
                    showSnackbar("User not found")
                    return@launch
                }
                val bundle = Bundle().apply {
                    putInt("chatterId", match.id)
                    putString("username", match.username)
                }
                // Navigates straight to the destination id rather than through the fragment's
                // action.
                findNavController().navigate(
                    R.id.profileFragment,
                    bundle
                )
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                showSnackbar("User not found")
            }
        }
    }

    private fun setupAvatar() {
        val sessionManager = SessionManager(requireContext())
        val avatarUrl = sessionManager.avatarUrl
            ?.takeIf { it.isNotBlank() }
            ?.let { raw ->
                if (raw.startsWith("http://") || raw.startsWith("https://")) raw
                else "https://media.example$raw"
            }

        if (!avatarUrl.isNullOrBlank()) {
            Glide.with(this)
                .load(avatarUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(binding.ivUserAvatar)
        }
    }

    /**
     * Hides the four named comment views, then every view that follows framePostHeaderLoading
     * inside the scroll container's first child, except the header views. This depends on the
     * layout order; if the container is not a ViewGroup or the frame is not its direct child, only
     * the four named views are hidden.
     */
    private fun suppressInlineCommentsUi() {
        binding.rvComments.visibility = View.GONE
        binding.cardMentionSuggestions.visibility = View.GONE
        binding.replyBanner.visibility = View.GONE
        binding.layoutComposerStack.visibility = View.GONE

        val rootContainer = binding.nestedScroll.getChildAt(0) as? ViewGroup ?: return
        val postHeaderIndex = rootContainer.indexOfChild(binding.framePostHeaderLoading)
        if (postHeaderIndex == -1) return

        for (index in postHeaderIndex + 1 until rootContainer.childCount) {
            val child = rootContainer.getChildAt(index)
            if (child == binding.layoutPostHeader || child == binding.framePostHeaderLoading) continue
            child.visibility = View.GONE
        }
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so each new view re-registers them and each
     * receives the current value again.
     */
    private fun observeViewModel() {
        // Post header
        viewModel.post.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                is Resource.Loading -> {
                    binding.framePostHeaderLoading.visibility = View.VISIBLE
                    binding.layoutPostHeader.visibility = View.GONE
                }
                is Resource.Success -> bindPostHeader(resource.data)
                is Resource.Error -> {
                    // On error the loading frame is hidden but the header stays hidden too,
                    // leaving that area empty.
                    binding.framePostHeaderLoading.visibility = View.GONE
                }
            }
        }

        // Comments
        viewModel.comments.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                is Resource.Success -> {
                    // Each success hands the full list to the adapter.
                    commentAdapter.submitComments(resource.data)
                    if (targetCommentId != -1 && !targetScrollHandled) {
                        targetScrollHandled = true
                        scrollToTargetComment(resource.data, targetCommentId)
                    }
                }
                is Resource.Error -> showSnackbar(resource.message)
                else -> Unit
            }
        }

        // Reply banner
        viewModel.replyTarget.observe(viewLifecycleOwner) { comment ->
            if (comment != null) {
                binding.replyBanner.visibility = View.VISIBLE
                binding.tvReplyingTo.text = buildReplyingToText(comment.username)
            } else {
                binding.replyBanner.visibility = View.GONE
            }
        }

        // Submit state
        viewModel.submitState.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                // null is the value after clearSubmitState, and nothing changes on screen for it.
                null -> Unit
                is Resource.Loading -> binding.btnSend.isEnabled = false
                is Resource.Success -> binding.btnSend.isEnabled = true
                is Resource.Error -> {
                    binding.btnSend.isEnabled = true
                    showSnackbar(resource.message)
                    // Reset so LiveData does not replay the error to the next view's observer.
                    viewModel.clearSubmitState()
                }
            }
        }

        // Only delete failures are shown; a successful delete produces no message here.
        viewModel.deleteState.observe(viewLifecycleOwner) { resource ->
            if (resource is Resource.Error) {
                showSnackbar(resource.message)
            }
        }
    }

    /**
     * The target is looked up in the loaded data, but positions come from the adapter's
     * currentList, which is what the list currently displays. A top-level comment is scrolled to
     * and highlighted after 600 ms. For a reply, the parent is scrolled into view, its replies
     * toggle is clicked, and after 350 ms the reply is scrolled to and highlighted. If the toggle
     * is missing or hidden, or the reply still is not listed, the parent is highlighted instead.
     */
    private fun scrollToTargetComment(allComments: List<Comment>, targetId: Int) {
        val target = allComments.find { it.id == targetId } ?: return
        binding.rvComments.post {
            if (_binding == null) return@post
            val rv = binding.rvComments

            if (target.parentId != null) {
                val parentPos = commentAdapter.currentList.indexOfFirst { it.id == target.parentId }
                if (parentPos < 0) return@post

                rv.scrollToPosition(parentPos)
                // A second post waits for the scrollToPosition layout pass, so the parent's view
                // holder can be found.
                rv.post {
                    if (_binding == null) return@post
                    val parentVH = rv.findViewHolderForAdapterPosition(parentPos)
                    val toggle = parentVH?.itemView?.findViewById<View>(R.id.tvRepliesToggle)
                    if (toggle != null && toggle.visibility == View.VISIBLE) {
                        toggle.performClick()
                        // The 350 ms wait gives the adapter time to show the expanded replies; if
                        // it takes longer, the parent is highlighted.
                        rv.postDelayed({
                            if (_binding == null) return@postDelayed
                            val newPos = commentAdapter.currentList.indexOfFirst { it.id == targetId }
                            if (newPos >= 0) {
                                rv.smoothScrollToPosition(newPos)
                                highlightCommentAt(newPos, 400L)
                            } else {
                                highlightCommentAt(parentPos, 0L)
                            }
                        }, 350L)
                    } else {
                        highlightCommentAt(parentPos, 0L)
                    }
                }
            } else {
                val pos = commentAdapter.currentList.indexOfFirst { it.id == targetId }
                if (pos >= 0) {
                    rv.smoothScrollToPosition(pos)
                    highlightCommentAt(pos, 600L)
                }
            }
        }
    }

    /**
     * The view holder is looked up only after the delay; if that position is not bound on screen
     * by then, nothing is highlighted.
     */
    private fun highlightCommentAt(position: Int, delay: Long = 300L) {
        binding.rvComments.postDelayed({
            if (_binding == null) return@postDelayed
            val vh = binding.rvComments.findViewHolderForAdapterPosition(position)
                ?: return@postDelayed
            val view = vh.itemView
            val colorFrom = requireContext().getColor(R.color.color_comment_highlight)
            val colorTo = android.graphics.Color.TRANSPARENT
            // Fades from the highlight color to transparent over 900 ms, so the item ends with a
            // transparent background color set on it.
            ValueAnimator.ofArgb(colorFrom, colorTo).apply {
                duration = 900L
                addUpdateListener { view.setBackgroundColor(it.animatedValue as Int) }
                start()
            }
        }, delay)
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone. For example, 90 s ago gives
     * "1m ago" and 7200 s gives "2h ago". A date 7 days or more in the past uses "MMM d". A future
     * timestamp has a negative diff and shows "just now". Unparseable input is returned unchanged.
     */
    private fun formatTime(createdAt: String): String {
        return try {
            val sdf = java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", java.util.Locale.US
            )
            val date = sdf.parse(createdAt) ?: return createdAt
            val diff = (System.currentTimeMillis() - date.time) / 1000L
            when {
                diff < 60 -> "just now"
                diff < 3600 -> "${diff / 60}m ago"
                diff < 86400 -> "${diff / 3600}h ago"
                diff < 604800 -> "${diff / 86400}d ago"
                else -> java.text.SimpleDateFormat("MMM d", java.util.Locale.US)
                    .format(date)
            }
        } catch (e: Exception) { createdAt }
    }

    private fun showSnackbar(message: String) {
        // Does nothing once the view is gone, so coroutines finishing late can call it safely.
        if (_binding == null) return
        com.google.android.material.snackbar.Snackbar
            .make(binding.root, message, com.google.android.material.snackbar.Snackbar.LENGTH_LONG)
            .setBackgroundTint(requireContext().getColor(R.color.color_error))
            .setTextColor(requireContext().getColor(R.color.white))
            .show()
    }

    override fun onDestroyView() {
        // Stops a pending mention search before the binding is dropped; _binding is nulled after
        // super so that observers and posted code see null from then on.
        mentionJob?.cancel()
        super.onDestroyView()
        _binding = null
    }

    private fun buildReplyingToText(username: String): CharSequence {
        val prefix = "Replying to @"
        val full = prefix + username
        return SpannableStringBuilder(full).apply {
            val mentionStart = full.indexOf("@")
            if (mentionStart >= 0) {
                setSpan(StyleSpan(Typeface.BOLD), mentionStart, full.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private fun focusCommentInput() {
        binding.etComment.requestFocus()
        // The keyboard request is posted so that it runs after the focus change has taken effect.
        binding.etComment.post {
            val imm = requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(binding.etComment, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun showDeleteAction(comment: Comment) {
        val dialogBinding = DialogPostActionConfirmBinding.inflate(layoutInflater)
        // A null parentId marks a top-level comment; anything else is worded as a reply.
        dialogBinding.tvTitle.text = if (comment.parentId == null) {
            "Delete comment?"
        } else {
            "Delete reply?"
        }
        dialogBinding.tvMessage.text = "This will remove it from the conversation."
        dialogBinding.btnConfirm.text = getString(R.string.action_delete)
        dialogBinding.btnConfirm.backgroundTintList =
            ColorStateList.valueOf(requireContext().getColor(R.color.color_error))
        dialogBinding.btnConfirm.setTextColor(requireContext().getColor(R.color.white))

        val dialog = MaterialAlertDialogBuilder(
            requireContext(),
            R.style.ThemeOverlay_KAD_PostActionDialog
        )
            .setView(dialogBinding.root)
            .create()

        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnConfirm.setOnClickListener {
            dialog.dismiss()
            viewModel.deleteComment(comment.id)
        }
        dialog.show()
        // Set after show, when the dialog window exists, so that only the inflated layout's own
        // background is visible.
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    /**
     * TAG labels this fragment's log lines; ARG_OPEN_COMMENTS_SHEET is the argument key that
     * selects the bottom-sheet route.
     */
    private companion object {
        const val TAG = "PostDetailFragment"
        const val ARG_OPEN_COMMENTS_SHEET = "openCommentsSheet"
    }
}
