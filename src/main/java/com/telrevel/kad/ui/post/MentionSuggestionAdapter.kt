/*
 * Shows chatter suggestions as rows with @username and a round avatar, and reports a tapped row
 * through onSelect. submitList replaces the whole backing list and redraws every row, so callers
 * pass the full current match set each time.
 */
package com.telrevel.kad.ui.post

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telrevel.kad.data.api.ChatterData
import com.telrevel.kad.databinding.ItemMentionSuggestionBinding

/**
 * Shows matching chatter suggestions for @mention autocomplete, at most five at a time.
 */
class MentionSuggestionAdapter(
    private val onSelect: (ChatterData) -> Unit
) : RecyclerView.Adapter<MentionSuggestionAdapter.ViewHolder>() {

    private val items = mutableListOf<ChatterData>()

    /**
     * Keeps only the first five entries; an empty list clears all rows.
     */
    fun submitList(list: List<ChatterData>) {
        items.clear()
        items.addAll(list.take(5))
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemMentionSuggestionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])
    override fun getItemCount() = items.size

    inner class ViewHolder(private val binding: ItemMentionSuggestionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(chatter: ChatterData) {
            binding.tvUsername.text = "@${chatter.username}"
            val avatarUrl = chatter.avatar?.takeIf { it.isNotBlank() }?.let { av ->
                if (av.startsWith("http://") || av.startsWith("https://")) av
                else "https://app.example$av"
            }
            Glide.with(binding.ivAvatar.context)
                .load(avatarUrl)
                .circleCrop()
                .placeholder(android.R.drawable.ic_menu_myplaces)
                .error(android.R.drawable.ic_menu_myplaces)
                .into(binding.ivAvatar)
            // The listener is set on every bind, so a recycled row reports the chatter it now
            // shows.
            binding.root.setOnClickListener { onSelect(chatter) }
        }
    }
}
