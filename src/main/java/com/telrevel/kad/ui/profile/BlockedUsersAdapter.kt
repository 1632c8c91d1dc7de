/*
 * Shows blocked users in a RecyclerView, one row per Chatter with an @username, a circular avatar
 * and an unblock button. The list is owned by the adapter: submitList replaces it outright, and
 * removeChatter drops a single row once the host has processed an unblock. A button tap does not
 * change the list; it only passes that row's Chatter to the onUnblock callback supplied by the
 * host.
 */
package com.telrevel.kad.ui.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.telrevel.kad.data.model.Chatter
import com.telrevel.kad.databinding.ItemBlockedUserBinding

class BlockedUsersAdapter(
    private val onUnblock: (Chatter) -> Unit
) : RecyclerView.Adapter<BlockedUsersAdapter.ViewHolder>() {

    private val items = mutableListOf<Chatter>()

    fun submitList(list: List<Chatter>) {
        items.clear()
        items.addAll(list)
        // Full refresh, because the whole backing list has just been replaced.
        notifyDataSetChanged()
    }

    fun removeChatter(chatterId: Int) {
        // indexOfFirst returns -1 for an unknown id, which makes the call a no-op. With duplicate
        // ids, only the first match is removed.
        val index = items.indexOfFirst { it.id == chatterId }
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun isEmpty(): Boolean = items.isEmpty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemBlockedUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(
        private val binding: ItemBlockedUserBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(chatter: Chatter) {
            binding.tvUsername.text = "@${chatter.username}"

            // Relative avatar paths are resolved against the server host
            val avatar = chatter.avatarUrl?.takeIf { it.isNotBlank() }?.let {
                if (it.startsWith("http://") || it.startsWith("https://")) it else "https://app.example$it"
            }

            Glide.with(binding.ivAvatar.context)
                .load(avatar)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(android.R.drawable.ic_menu_myplaces)
                .error(android.R.drawable.ic_menu_myplaces)
                .into(binding.ivAvatar)

            // The listener is set again on every bind, so a recycled holder always reports the
            // chatter it currently shows.
            binding.btnUnblock.setOnClickListener {
                onUnblock(chatter)
            }
        }
    }
}
