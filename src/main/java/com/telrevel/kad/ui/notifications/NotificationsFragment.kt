/*
 * Shows notifications from NotificationsViewModel, with pull-to-refresh and scroll-driven paging,
 * and opens the related post when a row is tapped. The view model publishes the whole list as a
 * Resource in notifications, and paging failures separately in loadError. The loadingMore flag is
 * set when a next page is requested and cleared by either of those reports. Marking all as read
 * calls the view model and posts a fragment result so the feed can update.
 */
package com.telrevel.kad.ui.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.telrevel.kad.R
import com.telrevel.kad.data.model.Notification
import com.telrevel.kad.databinding.FragmentNotificationsBinding
import com.telrevel.kad.utils.Resource

class NotificationsFragment : Fragment() {

    private var _binding: FragmentNotificationsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!
    private val viewModel: NotificationsViewModel by viewModels()

    private lateinit var adapter: NotificationsAdapter
    /** True while a next-page load is in flight, so scrolling does not ask for the same page twice. */
    private var loadingMore = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNotificationsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.setNavigationOnClickListener { findNavController().popBackStack() }

        binding.btnMarkAllRead.setOnClickListener {
            // The result is posted at once, without waiting for the view model's request to
            // finish.
            viewModel.markAllRead()
            // The feed hides its bell badge when it gets this result.
            parentFragmentManager.setFragmentResult(NOTIFICATIONS_READ_RESULT, Bundle())
        }

        adapter = NotificationsAdapter { openNotification(it) }
        val layoutManager = LinearLayoutManager(requireContext())
        binding.rvNotifications.layoutManager = layoutManager
        binding.rvNotifications.adapter = adapter
        binding.rvNotifications.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Ignores upward scrolls and layout passes with dy 0, and stops asking once
                // hasMore is false.
                if (dy <= 0 || loadingMore || !viewModel.hasMore) return
                // The next page loads when the last row comes into view.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    loadingMore = true
                    viewModel.load(refresh = false)
                }
            }
        })

        // A pull reloads from the start, with refresh set.
        binding.swipeRefresh.setOnRefreshListener { viewModel.load(refresh = true) }

        observeViewModel()
        // The list survives a trip to a post and back; only the first view loads it.
        if (viewModel.notifications.value == null) viewModel.load(refresh = true)
    }

    private fun observeViewModel() {
        viewModel.notifications.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                is Resource.Loading -> {
                    // A pull shows the refresh spinner; the first load shows the loader.
                    if (!binding.swipeRefresh.isRefreshing) binding.progressBar.visibility = View.VISIBLE
                    // The empty view stays hidden while loading, so it does not flash before data
                    // arrives.
                    binding.layoutEmpty.visibility = View.GONE
                }
                is Resource.Success -> {
                    // Clearing the flag lets the next scroll past the end ask for another page.
                    loadingMore = false
                    binding.progressBar.visibility = View.GONE
                    binding.swipeRefresh.isRefreshing = false
                    // The view model's list is submitted whole, and ListAdapter diffs it against
                    // the shown rows.
                    adapter.submitList(resource.data)
                    binding.layoutEmpty.visibility = if (resource.data.isEmpty()) View.VISIBLE else View.GONE
                }
                is Resource.Error -> {
                    loadingMore = false
                    binding.progressBar.visibility = View.GONE
                    binding.swipeRefresh.isRefreshing = false
                    // On a full-load error the list is emptied and the empty view hidden, leaving
                    // only the snackbar.
                    adapter.submitList(emptyList())
                    binding.layoutEmpty.visibility = View.GONE
                    showMessage(resource.message)
                }
            }
        }

        // Paging failures arrive here rather than as Resource.Error, so rows already shown stay.
        // Clearing the error stops it from showing again when a new view observes.
        viewModel.loadError.observe(viewLifecycleOwner) { message ->
            if (message == null) return@observe
            loadingMore = false
            showMessage(message)
            viewModel.clearLoadError()
        }
    }

    private fun openNotification(notification: Notification) {
        // A notification without a post does nothing when tapped.
        val postId = notification.postId ?: return
        // -1 marks no comment, which keeps openCommentsSheet false.
        val commentId = notification.commentId ?: -1
        findNavController().navigate(
            R.id.action_notificationsFragment_to_postDetailFragment,
            bundleOf(
                "postId" to postId,
                "commentId" to commentId,
                // Comment, reply and mention-in-a-comment notifications open the comments sheet
                // at that comment, as their pushes do.
                "openCommentsSheet" to (commentId > 0)
            )
        )
    }

    private fun showMessage(message: String) {
        // Uses binding directly, so it must run only while the view exists. Its callers are the
        // view-lifecycle observers.
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(requireContext().getColor(R.color.color_error))
            .setTextColor(requireContext().getColor(R.color.white))
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the destroyed view, while the view model and its list remain for the next view.
        _binding = null
    }

    private companion object {
        /** The key FeedFragment listens on. */
        const val NOTIFICATIONS_READ_RESULT = "notifications_read_result"
    }
}
