/*
 * Runs the main post feed screen: it wires a RecyclerView, PostAdapter and FeedVideoController to
 * FeedViewModel's LiveData, and turns each feed emission into list updates, scroll-to-top, a "new
 * posts" banner or an empty state. Code that asks for a refresh first records why in fragment
 * fields (isPullToRefresh, shouldScrollToTop, pendingRefreshMode), then calls loadFeed. The feed
 * observer reads those fields and clears them once a network or unspecified-source result lands.
 * The SwipeRefreshLayout spinner is made invisible, and raw touch events instead drive progressBar
 * as a loader that follows the pull, while isLoading emissions choose between that loader, a
 * centered loader or no loader. It also fetches the unread notification count into a badge, runs
 * delete and report confirmations, resolves mentions, and stops or releases video and dialogs with
 * the view lifecycle.
 */
package com.telrevel.kad.ui.feed

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.telrevel.kad.R
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.model.Post
import com.telrevel.kad.databinding.DialogPostActionConfirmBinding
import com.telrevel.kad.databinding.FragmentFeedBinding
import com.telrevel.kad.databinding.LayoutPostActionMenuBinding
import com.telrevel.kad.ui.MainActivity
import com.telrevel.kad.ui.auth.AuthActivity
import com.telrevel.kad.ui.post.PostCommentsBottomSheetFragment
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.SessionManager
import com.telrevel.kad.utils.normalizeMentionUsername
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * FeedFragment — main news feed with stable RecyclerView + cached/fresh feed orchestration.
 */
class FeedFragment : Fragment() {

    /**
     * Records why the next feed load was requested so observeFeed can pick the scroll behavior.
     * INITIAL is set for a first load when the view model holds no posts. FORCE_TOP is set for a
     * pull refresh or a "refresh_feed" back-stack signal. For USER_REFRESH, observeFeed shows the
     * new-posts banner or scrolls to the top.
     */
    private enum class FeedRefreshMode {
        NONE,
        INITIAL,
        USER_REFRESH,
        FORCE_TOP
    }

    /**
     * Set to null in onDestroyView, after which the binding getter throws, so callbacks that can
     * run late (coroutines, postDelayed, animation end actions, the submitList callback) read
     * _binding and bail out when it is null.
     */
    private var _binding: FragmentFeedBinding? = null
    private val binding get() = _binding!!
        
    private val viewModel: FeedViewModel by viewModels()
    private lateinit var postAdapter: PostAdapter
    private lateinit var feedLayoutManager: LinearLayoutManager
    private lateinit var sessionManager: SessionManager
    /**
     * Created in setupRecyclerView and handed to the adapter. It is stopped on pause, on stop and
     * before opening the image viewer, and released and nulled in onDestroyView.
     */
    private var feedVideoController: FeedVideoController? = null
    /**
     * Holds the most recent confirmation dialog so onDestroyView can dismiss one that is still
     * open; each new dialog overwrites it.
     */
    private var confirmDialog: AlertDialog? = null
    /**
     * Becomes true when a pull or back-stack refresh is requested and goes false only when
     * isLoading turns false. While it is true, touch handling neither starts a new pull preview
     * nor fades out the loader.
     */
    private var isPullToRefresh: Boolean = false
    /**
     * Set on ACTION_DOWN only when the list is at its top and no pull refresh is running;
     * ACTION_MOVE updates the preview only while it is true.
     */
    private var pullPreviewActive: Boolean = false
    /**
     * True once the pull preview has drawn the loader. setLoadingState then keeps that loader at
     * full size for the refresh instead of swapping loaders.
     */
    private var pullPreviewVisible: Boolean = false
    /**
     * Screen Y (rawY) of the finger at ACTION_DOWN, the baseline for measuring how far the user
     * has pulled.
     */
    private var pullStartY: Float = 0f
    private var shouldScrollToTop: Boolean = false
    private var pendingRefreshMode: FeedRefreshMode = FeedRefreshMode.NONE
    /**
     * Pull length that maps to full preview progress, 160dp in pixels. For example, at density 2.0
     * this is 320px, so an 80px pull gives a progress of 0.25.
     */
    private val pullTriggerDistancePx: Float
        get() = 160f * resources.displayMetrics.density

    /**
     * The pending unread-count request. It is cancelled before each new one, when the bell is
     * tapped and in onDestroyView.
     */
    private var badgeJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFeedBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Skips the badge fetch and the bottom-nav restore while the swipe layout still reports
     * refreshing.
     */
    override fun onResume() {
        super.onResume()
        if (binding.swipeRefresh.isRefreshing) {
            return
        }
        // The flag is set by onImageClick just before navigating to the image viewer. Clearing it
        // here means the bottom nav is shown once, on that return only.
        if (viewModel.returningFromImageViewer) {
            viewModel.returningFromImageViewer = false
            (activity as? MainActivity)?.showBottomNav()
        }
        updateNotificationBadge()
    }

    /**
     * Fetches page 1 of notifications and shows unreadCount on the badge. A non-successful
     * response or a null body counts as 0 and hides the badge, and so does a thrown exception.
     */
    private fun updateNotificationBadge() {
        badgeJob?.cancel()
        badgeJob = viewLifecycleOwner.lifecycleScope.launch {
            // Acts as a debounce: a call that arrives within 300ms cancels this job before the
            // request is sent, so only the last call hits the network.
            delay(300)
            try {
                val response = RetrofitClient.api.getNotifications(1)
                val unread = if (response.isSuccessful) {
                    response.body()?.unreadCount ?: 0
                } else 0
                // The view can be destroyed while the request is in flight, so this reads _binding
                // rather than the throwing getter.
                val b = _binding ?: return@launch
                if (unread > 0) {
                    b.tvNotificationBadge.visibility = View.VISIBLE
                    // Caps the label at three characters, for example 7 shows "7" and 150 shows
                    // "99+".
                    b.tvNotificationBadge.text = if (unread > 99) "99+" else unread.toString()
                } else {
                    b.tvNotificationBadge.visibility = View.GONE
                }
            } catch (e: Exception) {
                _binding?.tvNotificationBadge?.visibility = View.GONE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireContext())
        // Transparent colors plus a start and end offset of minus the circle diameter keep the
        // built-in spinner off screen. The refresh listener still fires once the drag passes the
        // 120px trigger distance.
        binding.swipeRefresh.setColorSchemeColors(Color.TRANSPARENT)
        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT)
        binding.swipeRefresh.setDistanceToTriggerSync(120)
        binding.swipeRefresh.setProgressViewOffset(
            false,
            -binding.swipeRefresh.progressCircleDiameter,
            -binding.swipeRefresh.progressCircleDiameter
        )
        Log.d(
            TAG_PULL_VISUAL_DEBUG,
            "swipeRefresh spinner config applied colorScheme=TRANSPARENT progressBg=TRANSPARENT start=${-binding.swipeRefresh.progressCircleDiameter} end=${-binding.swipeRefresh.progressCircleDiameter}"
        )
        // Hides progressBar and installs the touch hooks that drive the pull-follow loader before
        // any loading state arrives.
        setupPullLoaderPreview()

        // The notifications screen reports through the parent fragment manager under
        // NOTIFICATIONS_READ_RESULT, and the badge is simply hidden without a refetch.
        parentFragmentManager.setFragmentResultListener(
            NOTIFICATIONS_READ_RESULT, viewLifecycleOwner
        ) { _, _ ->
            _binding?.tvNotificationBadge?.visibility = View.GONE
        }

        // Registered on childFragmentManager because the comments sheet is shown with this
        // fragment as host. getInt returns 0 for a missing key.
        childFragmentManager.setFragmentResultListener(
            "comment_count_updated", viewLifecycleOwner
        ) { _, bundle ->
            val postId = bundle.getInt("post_id")
            val newCount = bundle.getInt("new_count")
            viewModel.updatePostCommentCount(postId, newCount)
        }

        // setupRecyclerView must run before the observers, because their callbacks use the
        // lateinit postAdapter and feedLayoutManager.
        setupComposerEntry()
        setupTopActions()
        setupRecyclerView()
        observeFeed()
        observeIsLoading()
        observePostActionMessage()
        observeSessionExpiry()
        setupSwipeRefresh()

        // A one-shot refresh signal left on this back-stack entry by another screen.
        findNavController().currentBackStackEntry
            ?.savedStateHandle
            ?.getLiveData<Boolean>("refresh_feed")
            ?.observe(viewLifecycleOwner) { shouldRefresh ->
                if (shouldRefresh == true) {
                    // The flag is reset to false before loading so that re-observing the LiveData,
                    // for example after a view is recreated, does not trigger a second reload.
                    findNavController().currentBackStackEntry
                        ?.savedStateHandle
                        ?.set("refresh_feed", false)
                    // Marks this as a forced refresh so the observer scrolls to the top once the
                    // network result is committed.
                    isPullToRefresh = true
                    shouldScrollToTop = true
                    pendingRefreshMode = FeedRefreshMode.FORCE_TOP
                    hideNewPostsBanner()
                    viewModel.loadFeed(refresh = true)
                }
            }

        binding.btnPostNow.setOnClickListener {
            findNavController().navigate(R.id.action_feedFragment_to_createPostFragment)
        }
        binding.btnNewPosts.setOnClickListener {
            hideNewPostsBanner()
            scrollFeedToTop()
        }

        // When the view is recreated but the view model still holds posts, no reload is started;
        // the observer redraws from the LiveData's existing value.
        if (viewModel.currentPosts.isEmpty()) {
            pendingRefreshMode = FeedRefreshMode.INITIAL
            viewModel.loadFeed(refresh = true)
        }
    }

    /**
     * All four composer views open the same create-post destination.
     */
    private fun setupComposerEntry() {
        val openCreatePost = {
            findNavController().navigate(R.id.action_feedFragment_to_createPostFragment)
        }
        binding.layoutComposerEntry.setOnClickListener { openCreatePost() }
        binding.tvComposerPrompt.setOnClickListener { openCreatePost() }
        binding.btnComposerImage.setOnClickListener { openCreatePost() }
        binding.btnComposerTag.setOnClickListener { openCreatePost() }
    }

    private fun setupTopActions() {
        // The badge is hidden right away, and the pending fetch is cancelled so it cannot show the
        // badge again after navigation.
        binding.btnNotification.setOnClickListener {
            binding.tvNotificationBadge.visibility = View.GONE
            badgeJob?.cancel()
            findNavController().navigate(R.id.action_feedFragment_to_notificationsFragment)
        }
    }

    /**
     * Builds the adapter with callbacks that route likes, deletes and reports to the view model,
     * and comments to a bottom sheet. Profile and mention taps navigate, and image taps open the
     * viewer. It then attaches the layout manager, the paging scroll listener and the touch mirror
     * for the pull preview.
     */
    private fun setupRecyclerView() {
        Log.d(TAG_VIDEO_DEBUG, "setupRecyclerView creating PostAdapter")

        feedVideoController = FeedVideoController(requireContext())

        postAdapter = PostAdapter(
            videoController = feedVideoController!!,
            onLike = { post -> viewModel.toggleLike(post.id, post.likedByMe) },
            onComment = { post ->
                Log.d(TAG_COMMENT_PATH, "FeedFragment onComment postId=${post.id}")
                Log.d(
                    TAG_COMMENT_PATH,
                    "FeedFragment about to show PostCommentsBottomSheetFragment postId=${post.id}"
                )
                PostCommentsBottomSheetFragment.show(
                    host = this,
                    postId = post.id,
                    commentCount = post.commentCount
                )
            },
            onOverflow = { anchorView, post ->
                showPostOptions(anchorView, post)
            },
            onProfileClick = { chatterId, username ->
                val args = Bundle().apply {
                    // Profile taps and mention lookups both pass the "chatterId" and "username"
                    // argument keys.
                    putInt("chatterId", chatterId)
                    putString("username", username)
                }
                findNavController().navigate(R.id.action_feedFragment_to_profileFragment, args)
            },
            onMentionClick = { username ->
                navigateToMentionedUser(username)
            },
            onImageClick = { imageUrls, startIndex ->
                feedVideoController?.stop()
                val bundle = Bundle().apply {
                    // The image list travels as a JSON array string because the bundle holds it as
                    // one String argument.
                    putString("imageUrls", JSONArray(imageUrls).toString())
                    putInt("startIndex", startIndex)
                }
                viewModel.returningFromImageViewer = true
                findNavController().navigate(R.id.action_feed_to_imageViewer, bundle)
            }
        )

        feedLayoutManager = LinearLayoutManager(requireContext())
        binding.rvFeed.apply {
            layoutManager = feedLayoutManager
            adapter = postAdapter
            // Besides the layout manager, keeps up to 5 off-screen item views ready for reuse, so
            // scrolling back a short way does not rebind them.
            setHasFixedSize(true)
            setItemViewCacheSize(5)
        }

        // Any scroll that ends near the top hides the new-posts banner. Downward scrolls also page
        // in more posts when the end is close.
        binding.rvFeed.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isNearTop()) {
                    hideNewPostsBanner()
                }
                // Upward or zero scrolls never trigger paging.
                if (dy <= 0) return
                val visible = feedLayoutManager.childCount
                val total = feedLayoutManager.itemCount
                val first = feedLayoutManager.findFirstVisibleItemPosition()
                // Triggers when the last visible item is within 5 of the end. For example, with 4
                // children, first=16 and total=25, 4+16+5=25 is at least 25, so the next page
                // loads. hasMore stops requests once the view model reports no further pages.
                if (visible + first + 5 >= total && viewModel.hasMore) {
                    viewModel.loadFeed(false)
                }
            }
        })
        // Feeds every touch the list sees into the pull preview. Returning false means it never
        // steals the gesture from scrolling.
        binding.rvFeed.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                handlePullPreviewTouch(e, "rvFeedFallback")
                return false
            }
        })
    }

    /**
     * A post counts as the user's own only when the session chatter id is positive and equals the
     * post's chatterId. Own posts get a delete action in the error color, and other posts get a
     * report action.
     */
    private fun showPostOptions(anchor: ImageButton, post: Post) {
        val currentChatterId = sessionManager.getChatterId()
        val isOwnPost = currentChatterId > 0 && post.chatterId == currentChatterId
        val actionTitle = getString(
            if (isOwnPost) R.string.menu_delete_post else R.string.menu_report_post
        )
        val popupBinding = LayoutPostActionMenuBinding.inflate(layoutInflater)
        popupBinding.tvAction.text = actionTitle
        popupBinding.tvAction.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isOwnPost) R.color.color_error else R.color.color_text_primary
            )
        )

        // The popup is focusable and has a transparent background drawable, so a touch outside it
        // dismisses it.
        val popupWindow = PopupWindow(
            popupBinding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            elevation = dpToPx(16).toFloat()
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // The popup closes before the confirmation dialog opens, so the two never show together.
        popupBinding.tvAction.setOnClickListener {
            popupWindow.dismiss()
            if (isOwnPost) {
                confirmDelete(post)
            } else {
                confirmReport(post)
            }
        }

        // Measuring with UNSPECIFIED gives the popup's natural width before it is shown. xOffset
        // then aligns the popup's right edge with the anchor's right edge, for example a 48px
        // anchor and a 200px popup give an offset of -152.
        popupBinding.root.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val xOffset = anchor.width - popupBinding.root.measuredWidth
        val yOffset = dpToPx(8)
        popupWindow.showAsDropDown(anchor, xOffset, yOffset, Gravity.START)
    }

    /**
     * Deletion happens only after the user confirms, and is then delegated to
     * viewModel.deletePost.
     */
    private fun confirmDelete(post: Post) {
        showPostActionConfirmation(
            title = getString(R.string.dialog_delete_post_title),
            message = getString(R.string.dialog_delete_post_message),
            actionLabel = getString(R.string.action_delete),
            isDestructive = true,
            onConfirm = { viewModel.deletePost(post.id) }
        )
    }

    /**
     * Same flow as confirmDelete, but with neutral styling, calling viewModel.reportPost.
     */
    private fun confirmReport(post: Post) {
        showPostActionConfirmation(
            title = getString(R.string.dialog_report_post_title),
            message = getString(R.string.dialog_report_post_message),
            actionLabel = getString(R.string.action_report),
            isDestructive = false,
            onConfirm = { viewModel.reportPost(post.id) }
        )
    }

    /**
     * Both buttons dismiss the dialog first; the confirm button then runs onConfirm. Dismissing by
     * tapping outside or pressing back never calls onConfirm.
     */
    private fun showPostActionConfirmation(
        title: String,
        message: String,
        actionLabel: String,
        isDestructive: Boolean,
        onConfirm: () -> Unit
    ) {
        val dialogBinding = DialogPostActionConfirmBinding.inflate(layoutInflater)
        dialogBinding.tvTitle.text = title
        dialogBinding.tvMessage.text = message
        dialogBinding.btnConfirm.text = actionLabel
        styleDialogActionButton(dialogBinding.btnConfirm, isDestructive)

        val dialog = MaterialAlertDialogBuilder(
            requireContext(),
            R.style.ThemeOverlay_KAD_PostActionDialog
        )
            .setView(dialogBinding.root)
            .create()
        confirmDialog = dialog

        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnConfirm.setOnClickListener {
            dialog.dismiss()
            onConfirm()
        }

        dialog.show()
        // Clears the window's default background after show, so only the inflated layout is drawn.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Destructive actions get the error color for tint and ripple, and other actions get the green
     * pair. The stroke is removed so the tint is the button's only edge.
     */
    private fun styleDialogActionButton(button: MaterialButton, isDestructive: Boolean) {
        button.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(),
            if (isDestructive) R.color.color_error else R.color.color_primary_green_dark
        )
        button.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        button.strokeWidth = 0
        button.rippleColor = ContextCompat.getColorStateList(
            requireContext(),
            if (isDestructive) R.color.color_error else R.color.color_primary_green_light
        )
    }

    private fun dpToPx(dp: Int): Int {
        // The result is truncated, not rounded, for example 8dp at density 2.625 gives 21px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    /**
     * Long snackbar on the root view: error messages use the error color, and other messages use
     * the primary text color.
     */
    private fun showMessage(message: String, isError: Boolean = false) {
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(
                requireContext().getColor(
                    if (isError) R.color.color_error else R.color.color_text_primary
                )
            )
            .setTextColor(requireContext().getColor(R.color.white))
            .show()
    }

    /**
     * Turns each feed Resource into UI. Loading only hides the empty state. Success updates the
     * list, the scroll position, the banner and visibility, then consumes the refresh intent if
     * the data came from the network or an unspecified source. Error resets the refresh intent and
     * shows a snackbar.
     */
    private fun observeFeed() {
        viewModel.feed.observe(viewLifecycleOwner) { resource ->
            logLoaderSnapshot("observeFeed update resource=${resource.javaClass.simpleName} itemCount=${viewModel.currentPosts.size}")
            when (resource) {
                is Resource.Loading -> {
                    Log.d(TAG_VIDEO_DEBUG, "observeFeed loading")
                    logLoaderSnapshot("observeFeed Resource.Loading before layoutEmpty hide")
                    binding.layoutEmpty.visibility = View.GONE
                    logLoaderSnapshot("observeFeed Resource.Loading after layoutEmpty hide")
                }
                is Resource.Success -> {
                    Log.d(
                        TAG_SCROLL,
                        "posts observer fired — list size: ${resource.data.size} " +
                            "shouldScrollToTop: $shouldScrollToTop " +
                            "firstVisiblePos: ${(binding.rvFeed.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()}"
                    )
                    Log.d(TAG_VIDEO_DEBUG, "observeFeed success itemCount=${resource.data.size}")
                    logLoaderSnapshot("observeFeed Resource.Success before shimmer hide")
                    binding.shimmerScrollView.visibility = View.GONE
                    // The old first id has to be read before submitList, because the adapter's
                    // currentList changes once the diff is committed.
                    val prevFirstId = postAdapter.currentList.firstOrNull()?.id
                    val newFirstId = resource.data.firstOrNull()?.id
                    val source = resource.source
                    // False when either list is empty, so the first fill of an empty feed never
                    // counts as fresh posts arriving.
                    val freshTopPostChanged = prevFirstId != null &&
                        newFirstId != null &&
                        prevFirstId != newFirstId
                    // Snapshots of the refresh intent and scroll position. The submitList callback
                    // runs later, after the fields have been reset further down.
                    val refreshMode = pendingRefreshMode
                    val forceTop = shouldScrollToTop || refreshMode == FeedRefreshMode.FORCE_TOP
                    val nearTopBeforeUpdate = isNearTop()
                    Log.d(
                        TAG_COUNT_DEBUG,
                        "adapter submitList itemCount=${resource.data.size} source=$source " +
                            "previousFirstPostId=$prevFirstId newFirstPostId=$newFirstId " +
                            "refreshMode=$refreshMode shouldForceTop=$forceTop userNearTop=$nearTopBeforeUpdate"
                    )
                    resource.data.forEach { post ->
                        Log.d(
                            TAG_COUNT_DEBUG,
                            "adapter post postId=${post.id} likeCount=${post.likeCount} " +
                                "commentCount=${post.commentCount} likedByMe=${post.likedByMe}"
                        )
                    }
                    // Item animations are turned off for cache emissions and for the first
                    // non-cache fill of an empty adapter, so those lists appear without animating.
                    // They are turned back on 200ms after a network or unspecified commit.
                    if (source != Resource.DataSource.CACHE) {
                        if (postAdapter.currentList.isEmpty()) {
                            binding.rvFeed.itemAnimator = null
                        }
                    } else {
                        binding.rvFeed.itemAnimator = null
                    }
                    // The callback runs once the diff has been applied to the adapter, so
                    // scrolling here targets the new list.
                    postAdapter.submitList(resource.data) {
                        // The diff can land after the view is gone (a sheet's count update, then
                        // navigation away from the feed).
                        if (_binding == null) return@submitList
                        // Checked in this order. A forced refresh with network data jumps to the
                        // top. A user refresh whose top post changed while the reader was scrolled
                        // away shows the banner. Otherwise the banner is hidden, and the list
                        // scrolls up only for a user refresh that began near the top. A cached
                        // emission with forceTop falls into else and does not scroll; the later
                        // network result does.
                        when {
                            forceTop && source == Resource.DataSource.NETWORK -> {
                                hideNewPostsBanner()
                                binding.rvFeed.itemAnimator = null
                                scrollFeedToTop()
                                // The animator is restored only after the jump, so the scroll and
                                // the list change do not animate together.
                                binding.rvFeed.postDelayed({
                                    _binding?.rvFeed?.itemAnimator = DefaultItemAnimator()
                                }, 200)
                            }
                            refreshMode == FeedRefreshMode.USER_REFRESH &&
                                freshTopPostChanged &&
                                !nearTopBeforeUpdate -> {
                                showNewPostsBanner()
                            }
                            else -> {
                                hideNewPostsBanner()
                                if (
                                    refreshMode == FeedRefreshMode.USER_REFRESH &&
                                    nearTopBeforeUpdate
                                ) {
                                    scrollFeedToTop()
                                }
                            }
                        }

                        // The forceTop case already restores the animator itself, so it is skipped
                        // here.
                        if ((source == Resource.DataSource.NETWORK ||
                                source == Resource.DataSource.UNSPECIFIED) && !forceTop
                        ) {
                            binding.rvFeed.postDelayed({
                                _binding?.rvFeed?.itemAnimator = DefaultItemAnimator()
                            }, 200)
                        }
                    }
                    Log.d(TAG_SCROLL, "submitList called — new list size: ${resource.data.size}")
                    // The refresh intent is cleared only by fresh results, so a cache-first
                    // emission leaves it for the network emission that follows.
                    if (source == Resource.DataSource.NETWORK || source == Resource.DataSource.UNSPECIFIED) {
                        shouldScrollToTop = false
                        pendingRefreshMode = FeedRefreshMode.NONE
                    }
                    binding.layoutEmpty.visibility =
                        if (resource.data.isEmpty()) View.VISIBLE else View.GONE
                    // Cache emissions leave the list's visibility alone, so a list hidden by the
                    // initial loading state stays hidden until fresh data or the end of loading.
                    when (source) {
                        Resource.DataSource.CACHE -> Unit
                        else -> binding.rvFeed.visibility =
                            if (resource.data.isEmpty()) View.GONE else View.VISIBLE
                    }
                    logLoaderSnapshot("observeFeed Resource.Success after UI update itemCount=${resource.data.size}")
                }
                is Resource.Error -> {
                    Log.d(TAG_VIDEO_DEBUG, "observeFeed error message=${resource.message}")
                    logLoaderSnapshot("observeFeed Resource.Error before shimmer hide")
                    binding.shimmerScrollView.visibility = View.GONE
                    pendingRefreshMode = FeedRefreshMode.NONE
                    shouldScrollToTop = false
                    // The empty state appears on error only if nothing is shown yet; existing
                    // posts stay visible.
                    if (postAdapter.itemCount == 0) binding.layoutEmpty.visibility = View.VISIBLE
                    logLoaderSnapshot("observeFeed Resource.Error after UI update")
                    showMessage(resource.message, isError = true)
                }
            }
        }
    }

    /**
     * Picks the loader for the current state. The isPullToRefresh parameter here shadows the field
     * of the same name. A pull refresh keeps only the pull-follow loader. A first load with no
     * cached posts shows the centered loader and hides the list. A load over cached posts shows no
     * loader. When loading ends, everything is reset and the list is shown.
     */
    private fun setLoadingState(isLoading: Boolean, isPullToRefresh: Boolean = false, hasCachedData: Boolean = false) {
        logLoaderSnapshot("setLoadingState start isLoading=$isLoading isPullToRefresh=$isPullToRefresh hasCachedData=$hasCachedData")
        when {
            isLoading && isPullToRefresh -> {
                Log.d(
                    TAG_LOADER_DEBUG,
                    "setLoadingState pullToRefresh before swipeRefresh=false swipeRefresh.isRefreshing=${binding.swipeRefresh.isRefreshing}"
                )
                // Forces the swipe layout out of its refreshing state, so its own spinner never
                // stays active; progress is shown through progressBar instead.
                binding.swipeRefresh.isRefreshing = false
                pullPreviewActive = false
                Log.d(
                    TAG_LOADER_DEBUG,
                    "setLoadingState pullToRefresh after swipeRefresh=false swipeRefresh.isRefreshing=${binding.swipeRefresh.isRefreshing}"
                )
                // If the pull already drew the loader, it is locked at full opacity and scale for
                // the rest of the refresh.
                if (pullPreviewVisible) {
                    binding.progressBar.animate().cancel()
                    binding.progressBar.visibility = View.VISIBLE
                    binding.progressBar.alpha = 1f
                    binding.progressBar.scaleX = 1f
                    binding.progressBar.scaleY = 1f
                    Log.d(TAG_LOADER_DEBUG, "pull refresh skipping old center loader")
                    Log.d(TAG_LOADER_DEBUG, "pull refresh keeping pull-follow loader")
                    Log.d(TAG_PULL_LOADER, "pull refresh reusing active pull-follow loader")
                } else {
                    Log.d(TAG_LOADER_DEBUG, "pull refresh skipping old center loader")
                    Log.d(TAG_LOADER_DEBUG, "pull refresh has no active pull-follow loader to keep")
                }
                binding.shimmerScrollView.visibility = View.GONE
                logLoaderSnapshot("setLoadingState pullToRefresh using pull-follow loader only")
            }
            isLoading && !hasCachedData -> {
                binding.shimmerScrollView.visibility = View.GONE
                showKenyanLoaderForRefresh()
                binding.rvFeed.visibility = View.GONE
                Log.d(TAG_LOADER_DEBUG, "initial load showing center Kenyan loader")
                logLoaderSnapshot("setLoadingState initial load showing Kenyan loader")
            }
            isLoading -> {
                hideKenyanLoaderImmediately()
                logLoaderSnapshot("setLoadingState cached data loading without Kenyan loader")
            }
            else -> {
                Log.d(
                    TAG_LOADER_DEBUG,
                    "setLoadingState end before swipeRefresh=false swipeRefresh.isRefreshing=${binding.swipeRefresh.isRefreshing}"
                )
                // Also clears the pull flags, so the next gesture starts from a clean state.
                binding.swipeRefresh.isRefreshing = false
                Log.d(
                    TAG_LOADER_DEBUG,
                    "setLoadingState end after swipeRefresh=false swipeRefresh.isRefreshing=${binding.swipeRefresh.isRefreshing}"
                )
                pullPreviewActive = false
                pullPreviewVisible = false
                animateHideKenyanLoader()
                binding.shimmerScrollView.visibility = View.GONE
                binding.rvFeed.visibility = View.VISIBLE
                Log.d(TAG_LOADER_DEBUG, "loading finished hiding loader")
                logLoaderSnapshot("setLoadingState hiding Kenyan loader")
            }
        }
    }

    /**
     * This is the only place isPullToRefresh goes back to false, so every refresh request depends
     * on isLoading eventually emitting false.
     */
    private fun observeIsLoading() {
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            logLoaderSnapshot("observeIsLoading update isLoading=$isLoading isPullToRefresh=$isPullToRefresh itemCount=${viewModel.currentPosts.size}")
            if (isLoading) {
                setLoadingState(true, isPullToRefresh, viewModel.currentPosts.isNotEmpty())
            } else {
                isPullToRefresh = false
                setLoadingState(false)
            }
        }
    }

    /**
     * Clears the stored session and starts AuthActivity with NEW_TASK and CLEAR_TASK, so the back
     * stack is replaced by the auth screen.
     */
    private fun observeSessionExpiry() {
        viewModel.sessionExpired.observe(viewLifecycleOwner) { expired ->
            if (expired) {
                SessionManager(requireContext()).clearSession()
                val intent = Intent(requireContext(), AuthActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
            }
        }
    }

    /**
     * Each message is shown once, then cleared in the view model so re-observing after a view
     * recreation does not show it again.
     */
    private fun observePostActionMessage() {
        viewModel.postActionMessage.observe(viewLifecycleOwner) { payload ->
            if (payload != null) {
                showMessage(payload.message, payload.isError)
                viewModel.clearPostActionMessage()
            }
        }
    }

    /**
     * On a completed pull, the refresh intent is recorded, the swipe layout's refreshing state is
     * cancelled, and the pull loader is locked in before loadFeed. This way the loader stays in
     * place before the view model's isLoading emission arrives.
     */
    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            Log.d(TAG_PULL_LOADER, "refresh triggered")
            logLoaderSnapshot("refreshListener start")
            isPullToRefresh = true
            pendingRefreshMode = FeedRefreshMode.FORCE_TOP
            Log.d(
                TAG_LOADER_DEBUG,
                "refreshListener before swipeRefresh=false swipeRefresh.isRefreshing=${binding.swipeRefresh.isRefreshing}"
            )
            binding.swipeRefresh.isRefreshing = false
            Log.d(
                TAG_LOADER_DEBUG,
                "refreshListener after swipeRefresh=false swipeRefresh.isRefreshing=${binding.swipeRefresh.isRefreshing}"
            )
            // Logs, after the current frame, whether the layout switched back to refreshing.
            binding.swipeRefresh.post {
                _binding?.let { b ->
                    Log.d(
                        TAG_LOADER_DEBUG,
                        "POST_CHECK after refresh listener: swipeRefresh.isRefreshing=${b.swipeRefresh.isRefreshing}"
                    )
                }
            }
            setLoadingState(true, true)
            logLoaderSnapshot("refreshListener before loadFeed refresh=true")
            viewModel.loadFeed(refresh = true)
            logLoaderSnapshot("refreshListener after loadFeed refresh=true")
        }
    }

    /**
     * The swipe gesture engages only when rvFeed cannot scroll further up. The touch listener
     * returns false, so SwipeRefreshLayout still handles the event itself.
     */
    private fun setupPullLoaderPreview() {
        hideKenyanLoaderImmediately()
        binding.swipeRefresh.setOnChildScrollUpCallback { _, _ ->
            binding.rvFeed.canScrollVertically(-1)
        }
        binding.swipeRefresh.setOnTouchListener { _, event ->
            handlePullPreviewTouch(event, "swipeRefresh")
            false
        }
    }

    /**
     * Treats the list as near the top when item 0 is scrolled by no more than 24dp, or item 1 is
     * fully at or below the top edge. For example, at density 1, item 0 with top -20 counts and
     * top -30 does not. It also returns true before setup, with no visible item, or when the first
     * view cannot be found.
     */
    private fun isNearTop(): Boolean {
        if (!::feedLayoutManager.isInitialized) return true
        val firstVisible = feedLayoutManager.findFirstVisibleItemPosition()
        if (firstVisible == RecyclerView.NO_POSITION) return true
        if (firstVisible > 1) return false
        val firstChild = feedLayoutManager.findViewByPosition(firstVisible) ?: return true
        return when {
            firstVisible == 0 -> firstChild.top >= -dpToPx(24)
            firstVisible == 1 -> firstChild.top >= 0
            else -> false
        }
    }

    /**
     * Expands the app bar without animation, then jumps straight to item 0 with no offset. A
     * smooth scroll is not used.
     */
    private fun scrollFeedToTop() {
        if (!::feedLayoutManager.isInitialized) return
        if (_binding == null) return

        binding.appBarLayout.setExpanded(true, false)
        Log.d(TAG_SCROLL, "scrollToPosition(0) firing — adapter count: ${postAdapter.itemCount}")
        feedLayoutManager.scrollToPositionWithOffset(0, 0)
    }

    /**
     * Does nothing if the banner is already fully shown. Otherwise it fades and slides the banner
     * in from 12dp above over 180ms.
     */
    private fun showNewPostsBanner() {
        val banner = binding.btnNewPosts
        if (banner.isVisible && banner.alpha == 1f) return

        banner.animate().cancel()
        banner.visibility = View.VISIBLE
        banner.alpha = 0f
        banner.translationY = -dpToPx(12).toFloat()
        banner.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(180)
            .start()
    }

    /**
     * Fades the banner out and moves it 8dp up over 140ms. The end action restores alpha and
     * translation so the next show starts from known values; it is a no-op if the banner is
     * already gone.
     */
    private fun hideNewPostsBanner() {
        val b = _binding ?: return
        val banner = b.btnNewPosts
        if (!banner.isVisible) return

        banner.animate().cancel()
        banner.animate()
            .alpha(0f)
            .translationY(-dpToPx(8).toFloat())
            .setDuration(140)
            .withEndAction {
                _binding?.btnNewPosts?.let { btn ->
                    btn.visibility = View.GONE
                    btn.alpha = 1f
                    btn.translationY = 0f
                }
            }.start()
    }

    /**
     * Drives the pull-follow loader from raw touches. DOWN records the start and whether a preview
     * may begin, MOVE converts distance into progress, and UP or CANCEL ends the gesture.
     */
    private fun handlePullPreviewTouch(event: MotionEvent, source: String) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pullStartY = event.rawY
                pullPreviewActive = !binding.rvFeed.canScrollVertically(-1) && !isPullToRefresh
                Log.d(
                    TAG_PULL_VISUAL_DEBUG,
                    "ACTION_DOWN source=$source y=${event.rawY} canScrollUp=${binding.rvFeed.canScrollVertically(-1)} isPullToRefresh=$isPullToRefresh"
                )
            }
            MotionEvent.ACTION_MOVE -> {
                val canScrollUp = binding.rvFeed.canScrollVertically(-1)
                // Upward movement clamps to 0, and progress is capped at 1. For example, a 400px
                // pull against a 320px trigger gives 1.0.
                val pullDistance = (event.rawY - pullStartY).coerceAtLeast(0f)
                val progress = (pullDistance / pullTriggerDistancePx).coerceIn(0f, 1f)
                Log.d(
                    TAG_PULL_VISUAL_DEBUG,
                    "ACTION_MOVE source=$source pullDistance=$pullDistance progress=$progress canScrollUp=$canScrollUp isPullToRefresh=$isPullToRefresh"
                )
                // The preview updates only for a gesture that began at the top, with no refresh
                // running, the list still unable to scroll up, and a downward pull.
                if (!pullPreviewActive || isPullToRefresh || canScrollUp || pullDistance <= 0f) return
                updatePullLoaderPreview(progress)
                Log.d(
                    TAG_PULL_LOADER,
                    "ACTION_MOVE source=$source pullDistance=$pullDistance progress=$progress canScrollUp=$canScrollUp"
                )
                Log.d(
                    TAG_PULL_VISUAL_DEBUG,
                    "ACTION_MOVE visual source=$source swipeRefresh.isRefreshing=${binding.swipeRefresh.isRefreshing} progressBar.visibility=${visibilityName(binding.progressBar.visibility)} progressBar.alpha=${binding.progressBar.alpha} progressBar.scaleX=${binding.progressBar.scaleX} progressBar.scaleY=${binding.progressBar.scaleY} progressBar.x=${binding.progressBar.x} progressBar.y=${binding.progressBar.y} shimmerScrollView.visibility=${visibilityName(binding.shimmerScrollView.visibility)} rvFeed.canScrollVertically(-1)=${binding.rvFeed.canScrollVertically(-1)}"
                )
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                Log.d(
                    TAG_PULL_VISUAL_DEBUG,
                    "ACTION_UP/CANCEL source=$source isPullToRefresh=$isPullToRefresh"
                )
                // If no refresh was triggered by this gesture, the preview loader fades out. If
                // one was, the loader stays for setLoadingState to manage.
                pullPreviewActive = false
                if (!isPullToRefresh) {
                    Log.d(TAG_PULL_LOADER, "cancelled pull hiding loader")
                    animateHideKenyanLoader()
                }
            }
        }
    }

    /**
     * Below 5% progress the loader is hidden, unless a refresh is running. Above it, opacity
     * follows progress and scale grows from 0.85 to 1.0, for example progress 0.5 gives alpha 0.5
     * and scale 0.925.
     */
    private fun updatePullLoaderPreview(progress: Float) {
        if (progress <= 0.05f) {
            if (!isRefreshInFlight()) {
                hideKenyanLoaderImmediately()
            }
            return
        }
        binding.progressBar.animate().cancel()
        binding.progressBar.visibility = View.VISIBLE
        binding.progressBar.alpha = progress
        val scale = 0.85f + (0.15f * progress)
        binding.progressBar.scaleX = scale
        binding.progressBar.scaleY = scale
        pullPreviewVisible = true
        Log.d(TAG_PULL_LOADER, "loader preview shown progress=$progress scale=$scale")
    }

    /**
     * Full-size loader for a first load. pullPreviewVisible is cleared because this loader was not
     * drawn by a pull.
     */
    private fun showKenyanLoaderForRefresh() {
        binding.progressBar.animate().cancel()
        binding.progressBar.visibility = View.VISIBLE
        binding.progressBar.alpha = 1f
        binding.progressBar.scaleX = 1f
        binding.progressBar.scaleY = 1f
        pullPreviewVisible = false
        Log.d(TAG_PULL_LOADER, "loader shown for refresh")
    }

    /**
     * Does nothing if the loader is already hidden. Otherwise it fades and shrinks the loader to
     * 0.9 over 160ms. If a later animate().cancel() from a show call interrupts the fade, the end
     * action is skipped, so a loader shown again mid-fade is not then hidden.
     */
    private fun animateHideKenyanLoader() {
        if (!binding.progressBar.isVisible) return
        binding.progressBar.animate().cancel()
        binding.progressBar.animate()
            .alpha(0f)
            .scaleX(0.9f)
            .scaleY(0.9f)
            .setDuration(160)
            .withEndAction {
                // Restores full alpha and scale after hiding, so the next show starts from
                // defaults.
                _binding?.progressBar?.let { loader ->
                    loader.visibility = View.GONE
                    loader.alpha = 1f
                    loader.scaleX = 1f
                    loader.scaleY = 1f
                }
                pullPreviewVisible = false
                Log.d(TAG_PULL_LOADER, "loading finished hiding loader")
            }
            .start()
    }

    /**
     * Hides the loader with no animation and resets its alpha and scale, cancelling any fade still
     * running.
     */
    private fun hideKenyanLoaderImmediately() {
        binding.progressBar.animate().cancel()
        binding.progressBar.visibility = View.GONE
        binding.progressBar.alpha = 1f
        binding.progressBar.scaleX = 1f
        binding.progressBar.scaleY = 1f
        pullPreviewVisible = false
        Log.d(TAG_PULL_LOADER, "loader hidden immediately")
    }

    /**
     * A running refresh is tracked only through isPullToRefresh, so a first load or a paging load
     * does not count here.
     */
    private fun isRefreshInFlight(): Boolean = isPullToRefresh

    private fun logLoaderSnapshot(event: String) {
        // Skips logging when there is no view. itemCount is logged as -1 before the adapter
        // exists.
        val b = _binding ?: return
        Log.d(
            TAG_LOADER_DEBUG,
            "$event | swipeRefresh.isRefreshing=${b.swipeRefresh.isRefreshing} " +
                "progressBar.visibility=${visibilityName(b.progressBar.visibility)} " +
                "shimmerScrollView.visibility=${visibilityName(b.shimmerScrollView.visibility)} " +
                "rvFeed.visibility=${visibilityName(b.rvFeed.visibility)} " +
                "itemCount=${if (::postAdapter.isInitialized) postAdapter.itemCount else -1} " +
                "isPullToRefresh=$isPullToRefresh"
        )
    }

    /**
     * Names the three View visibility constants and prints any other value as a number.
     */
    private fun visibilityName(visibility: Int): String = when (visibility) {
        View.VISIBLE -> "VISIBLE"
        View.INVISIBLE -> "INVISIBLE"
        View.GONE -> "GONE"
        else -> visibility.toString()
    }

    /**
     * Searches by the normalized username and opens the first result whose username matches it,
     * ignoring case and requiring a positive id. No match, a missing body or any failure shows
     * "User not found".
     */
    private fun navigateToMentionedUser(username: String) {
        val normalizedMention = username.normalizeMentionUsername()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = RetrofitClient.api.searchChatters(normalizedMention)
                // The view may have been destroyed during the search, so nothing is navigated or
                // shown after that.
                if (_binding == null) return@launch
                val match = response.body()?.chatters?.firstOrNull { chatter ->
                    chatter.username.equals(normalizedMention, ignoreCase = true)
                }
                if (match != null && match.id > 0) {
                    val bundle = Bundle().apply {
                        putInt("chatterId", match.id)
                        putString("username", match.username)
                    }
                    findNavController().navigate(R.id.profileFragment, bundle)
                } else {
                    showMessage("User not found", isError = true)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showMessage("User not found", isError = true)
            }
        }
    }

    /**
     * Video is released, the badge job and dialog are cleared, and the banner and adapter are
     * detached while the binding still exists. Only after super returns is _binding set to null.
     */
    override fun onDestroyView() {
        Log.d(TAG_VIDEO_DEBUG, "FeedFragment onDestroyView release controller")
        feedVideoController?.release()
        feedVideoController = null
        badgeJob?.cancel()
        confirmDialog?.dismiss()
        confirmDialog = null
        hideNewPostsBanner()
        // The adapter object stays in the lateinit field and is replaced by setupRecyclerView when
        // a new view is created.
        binding.rvFeed.adapter = null
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        Log.d(TAG_VIDEO_DEBUG, "FeedFragment onPause stop controller")
        // Stops playback whenever the fragment leaves the foreground; onStop repeats the call.
        feedVideoController?.stop()
        super.onPause()
    }

    override fun onStop() {
        Log.d(TAG_VIDEO_DEBUG, "FeedFragment onStop stop controller")
        feedVideoController?.stop()
        super.onStop()
    }

    private companion object {
        /**
         * Result key that the notifications screen must use on the parent fragment manager so the
         * badge clears.
         */
        const val NOTIFICATIONS_READ_RESULT = "notifications_read_result"
        const val TAG_LOADER_DEBUG = "KAD_FEED_LOADER_DEBUG"
        const val TAG_PULL_VISUAL_DEBUG = "KAD_PULL_VISUAL_DEBUG"
        const val TAG_PULL_LOADER = "KAD_FEED_PULL_LOADER"
        const val TAG_COMMENT_PATH = "CommentsPathProof"
        const val TAG_COUNT_DEBUG = "KAD_FEED_COUNT_DEBUG"
        const val TAG_SCROLL = "KAD_SCROLL"
        const val TAG_VIDEO_DEBUG = "KAD_VIDEO_DEBUG"
    }
}
