/*
 * Lists the user's direct-message conversations, lets them narrow the list by read state and a
 * text search, and opens a chat screen when a row is tapped. The view model's conversations stream
 * drives the screen: Loading shows the spinner, Success stores the full list and re-runs
 * filtering, and Error hides the content and shows a snackbar. Tab clicks and search edits only
 * change the filter or query and then call applyFilters, which works from the last stored list
 * rather than fetching again. The activity window is marked secure while this fragment is resumed.
 */
package com.telrevel.kad.ui.dm

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.telrevel.kad.R
import com.telrevel.kad.data.api.Conversation
import com.telrevel.kad.databinding.FragmentInboxBinding
import com.telrevel.kad.utils.Resource

class InboxFragment : Fragment() {

    private companion object {
        const val TAG = "InboxFragment"
    }

    private enum class InboxFilter {
        ALL,
        READ,
        UNREAD
    }

    private var _binding: FragmentInboxBinding? = null
    /**
     * Throws if read outside the span from onCreateView to onDestroyView, because _binding is null
     * there.
     */
    private val binding get() = _binding!!
    private val viewModel: InboxViewModel by viewModels()
    private lateinit var adapter: InboxAdapter
    /**
     * Holds the last successful result. It stays empty until the first Success, so applyFilters
     * shows the "No conversations yet" text.
     */
    private var allConversations: List<Conversation> = emptyList()
    private var currentFilter: InboxFilter = InboxFilter.ALL

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentInboxBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null avatar is passed as an empty string, so the argument bundle always carries a
        // String under withAvatar.
        adapter = InboxAdapter { convo ->
            Log.d(TAG, "Opening chat: conversationId=${convo.id}, otherId=${convo.otherId}, username=${convo.otherUsername}")
            findNavController().navigate(
                R.id.action_inboxFragment_to_dmChatFragment,
                androidx.core.os.bundleOf(
                    "conversationId" to convo.id,
                    "withChatterId" to convo.otherId,
                    "withUsername" to convo.otherUsername,
                    "withAvatar" to (convo.otherAvatar ?: "")
                )
            )
        }

        binding.rvConversations.layoutManager = LinearLayoutManager(requireContext())
        binding.rvConversations.adapter = adapter

        setupFilters()

        // Bound to viewLifecycleOwner so that updates stop after onDestroyView, when binding is
        // null.
        viewModel.conversations.observe(viewLifecycleOwner) { res ->
            when (res) {
                is Resource.Loading -> {
                    binding.progressBar.visibility = View.VISIBLE
                    binding.rvConversations.visibility = View.GONE
                    binding.layoutEmpty.visibility = View.GONE
                }
                is Resource.Success -> {
                    binding.progressBar.visibility = View.GONE
                    // Visibility of the list and the empty layout is left to applyFilters, which
                    // picks between them from the filtered result.
                    allConversations = res.data
                    applyFilters()
                }
                is Resource.Error -> {
                    // Both the list and the empty layout are hidden, leaving only the snackbar.
                    // allConversations keeps whatever the last Success stored.
                    binding.progressBar.visibility = View.GONE
                    binding.rvConversations.visibility = View.GONE
                    binding.layoutEmpty.visibility = View.GONE
                    Snackbar.make(binding.root, res.message, Snackbar.LENGTH_LONG)
                        .setBackgroundTint(requireContext().getColor(R.color.color_error))
                        .setTextColor(requireContext().getColor(R.color.white))
                        .show()
                }
            }
        }

        // Called after the observer is registered, and again each time the view is recreated.
        viewModel.load()
    }

    private fun setupFilters() {
        binding.tvTabAll.setOnClickListener {
            currentFilter = InboxFilter.ALL
            updateFilterTabs()
            applyFilters()
        }
        binding.tvTabRead.setOnClickListener {
            currentFilter = InboxFilter.READ
            updateFilterTabs()
            applyFilters()
        }
        binding.tvTabUnread.setOnClickListener {
            currentFilter = InboxFilter.UNREAD
            updateFilterTabs()
            applyFilters()
        }

        binding.etSearchChats.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                applyFilters()
            }
        })

        // Styles all three tabs once, so the current filter's tab is highlighted before any click.
        updateFilterTabs()
    }

    private fun applyFilters() {
        // Trims and lowercases the query. For example, "  Ann " becomes "ann", which matches the
        // username "Joanna".
        val query = binding.etSearchChats.text?.toString().orEmpty().trim().lowercase()
        val filtered = allConversations
            .asSequence()
            .filter { convo ->
                when (currentFilter) {
                    InboxFilter.ALL -> true
                    // READ keeps only an unreadCount of exactly zero. A negative count would match
                    // neither READ nor UNREAD and would appear only under ALL.
                    InboxFilter.READ -> convo.unreadCount == 0
                    InboxFilter.UNREAD -> convo.unreadCount > 0
                }
            }
            .filter { convo ->
                if (query.isBlank()) true
                else {
                    // Matches a substring of either the username or the last message. A null last
                    // message counts as empty, so a non-blank query never matches it.
                    convo.otherUsername.lowercase().contains(query) || (convo.lastMessage ?: "").lowercase().contains(query)
                }
            }
            .toList()

        // Separates "nothing loaded" from "everything filtered out" so that each case gets its own
        // empty-state text.
        val hasSource = allConversations.isNotEmpty()
        val hasFiltered = filtered.isNotEmpty()

        binding.rvConversations.visibility = if (hasFiltered) View.VISIBLE else View.GONE
        binding.layoutEmpty.visibility = if (hasFiltered) View.GONE else View.VISIBLE

        if (hasFiltered) {
            adapter.submitList(filtered)
        } else {
            // Submits an empty list so the adapter drops rows from an earlier, non-empty result.
            adapter.submitList(emptyList())
            if (hasSource) {
                binding.tvEmptyTitle.text = "No chats found"
                binding.tvEmptySubtitle.text = "Try a different search or filter."
            } else {
                binding.tvEmptyTitle.text = "No conversations yet"
                binding.tvEmptySubtitle.text = "Visit a profile and tap Message to start chatting"
            }
        }
    }

    private fun updateFilterTabs() {
        styleFilterTab(binding.tvTabAll, currentFilter == InboxFilter.ALL)
        styleFilterTab(binding.tvTabRead, currentFilter == InboxFilter.READ)
        styleFilterTab(binding.tvTabUnread, currentFilter == InboxFilter.UNREAD)
    }

    private fun styleFilterTab(tab: TextView, isSelected: Boolean) {
        // The radius is given in dp and scaled by display density. At density 2.0 it becomes 40
        // px.
        val filterCornerRadius = 20f
        val tabBackground = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = filterCornerRadius * resources.displayMetrics.density
            setStroke(
                dpToPx(1),
                ContextCompat.getColor(
                    requireContext(),
                    if (isSelected) R.color.color_primary_green_dark else R.color.color_feed_card_stroke
                )
            )
            // A selected tab uses the same dark green for its fill and stroke. An unselected tab
            // uses the background fill with the card stroke colour.
            setColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isSelected) R.color.color_primary_green_dark else R.color.color_bg
                )
            )
        }
        tab.background = tabBackground
        tab.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isSelected) R.color.white else R.color.color_text_secondary
            )
        )
    }

    /**
     * Truncates toward zero. 1 dp is 1 px at density 1.5 and 0 px at density 0.75.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    override fun onResume() {
        super.onResume()
        // Sets FLAG_SECURE on the whole activity window, which blocks screenshots and non-secure
        // displays. onPause clears it, so it applies only while this fragment is in the
        // foreground.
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
        super.onDestroyView()
        // Drops the binding so the fragment does not hold the destroyed view hierarchy while it
        // stays alive, for example on the back stack.
        _binding = null
    }
}
