/*
 * Lists member search results as rows showing the avatar and "@" plus the username, and passes the
 * tapped member to the callback given at construction. ListAdapter diffs new lists against the old
 * one: rows match by id, and a matched row is rebound only when its member is no longer == the new
 * one.
 */
package com.telrevel.kad.ui.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telrevel.kad.data.api.ChatterData
import com.telrevel.kad.databinding.ItemMemberSearchBinding
import com.telrevel.kad.ui.common.loadAvatar

/**
 * Search results: one row per member, avatar and @username; a tap hands the member on.
 */
class MemberSearchAdapter(
    private val onClick: (ChatterData) -> Unit
) : ListAdapter<ChatterData, MemberSearchAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemMemberSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemMemberSearchBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(chatter: ChatterData) {
            // The username is shown as stored, so a name with an inner space shows that space
            // here.
            binding.tvUsername.text = "@${chatter.username}"
            binding.ivAvatar.loadAvatar(chatter.avatar)
            // The listener is set again on every bind, so a recycled row reports the member it now
            // shows, not the one it showed before.
            binding.root.setOnClickListener { onClick(chatter) }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ChatterData>() {
            override fun areItemsTheSame(oldItem: ChatterData, newItem: ChatterData) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: ChatterData, newItem: ChatterData) = oldItem == newItem
        }
    }
}
