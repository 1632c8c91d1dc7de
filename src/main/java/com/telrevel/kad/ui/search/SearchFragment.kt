/*
 * Searches members as the user types and shows one of four outcomes: the results, an empty state,
 * an error with Retry, or a spinner. Text changes call search with a 300 ms delay and Retry calls
 * it with no delay. Each call cancels the pending job, so only the last query can fill the list.
 * Results come from ChattersRepository as a Resource. Tapping a member navigates to
 * profileFragment with that member's id and username.
 */
package com.telrevel.kad.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.telrevel.kad.R
import com.telrevel.kad.data.repository.ChattersRepository
import com.telrevel.kad.databinding.FragmentSearchBinding
import com.telrevel.kad.utils.Resource
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The Search tab: members whose username matches what is typed; a tap opens their profile.
 */
class SearchFragment : Fragment() {

    private var _binding: FragmentSearchBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!
    private val repository = ChattersRepository()
    private lateinit var adapter: MemberSearchAdapter
    private var searchJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = MemberSearchAdapter { chatter ->
            val args = Bundle().apply {
                putInt("chatterId", chatter.id)
                putString("username", chatter.username)
            }
            findNavController().navigate(R.id.profileFragment, args)
        }
        binding.rvMembers.layoutManager = LinearLayoutManager(requireContext())
        binding.rvMembers.adapter = adapter

        // Typing waits 300 ms for a pause, so one request goes out per pause, not per key.
        binding.etSearch.doAfterTextChanged { search(DEBOUNCE_MS) }
        binding.btnRetry.setOnClickListener { search(0) }
    }

    private fun search(delayMs: Long) {
        // Cancelling here drops a request still waiting out its delay, and stops an older reply
        // from overwriting the list for a newer query.
        searchJob?.cancel()
        // Trimmed, so "  ann " searches "ann", and a field of only spaces counts as empty.
        val query = binding.etSearch.text?.toString()?.trim().orEmpty()
        // An empty query clears the list and hides all three states without sending any request.
        if (query.isEmpty()) {
            adapter.submitList(emptyList())
            binding.progressBar.visibility = View.GONE
            binding.layoutEmpty.visibility = View.GONE
            binding.layoutError.visibility = View.GONE
            return
        }
        // Launched in the view's lifecycle scope, so the job is cancelled with the view and never
        // writes to a nulled binding.
        searchJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(delayMs)
            binding.progressBar.visibility = View.VISIBLE
            binding.layoutEmpty.visibility = View.GONE
            binding.layoutError.visibility = View.GONE
            val result = repository.searchMembers(query)
            binding.progressBar.visibility = View.GONE
            when (result) {
                is Resource.Success -> {
                    adapter.submitList(result.data)
                    // The empty state shows only after a successful search that found no matches.
                    binding.layoutEmpty.visibility = if (result.data.isEmpty()) View.VISIBLE else View.GONE
                }
                is Resource.Error -> {
                    // On error the old results are cleared, so they are not shown beside the
                    // message.
                    adapter.submitList(emptyList())
                    binding.tvErrorMessage.text = result.message
                    binding.layoutError.visibility = View.VISIBLE
                }
                is Resource.Loading -> Unit
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private companion object {
        const val DEBOUNCE_MS = 300L
    }
}
