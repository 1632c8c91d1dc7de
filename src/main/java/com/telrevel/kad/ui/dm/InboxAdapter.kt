/*
 * Turns a list of Conversation values into inbox rows and hands the tapped conversation back to
 * the caller. ListAdapter diffs each submitted list through DIFF, matching rows by id and
 * rebinding a row only when its Conversation no longer equals the old one. Each bind writes every
 * view, so a recycled holder never keeps an earlier row's text, time or dot.
 */
package com.telrevel.kad.ui.dm

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telrevel.kad.data.api.Conversation
import com.telrevel.kad.databinding.ItemConversationBinding
import com.telrevel.kad.ui.common.loadAvatar
import com.telrevel.kad.utils.TimeUtils

/**
 * Inbox rows: the partner's avatar and name, the last message, its time and an unread dot.
 */
class InboxAdapter(
    private val onClick: (Conversation) -> Unit
) : ListAdapter<Conversation, InboxAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemConversationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemConversationBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(convo: Conversation) {
            binding.tvName.text = convo.otherUsername
            // Image and phone-number messages show a fixed label instead of their text. Any other
            // type, including null, shows lastMessage, or an empty line when that is null.
            binding.tvLastMessage.text = when (convo.lastMessageType) {
                "image" -> "Photo"
                "number_request" -> "Asked for a phone number"
                "number_share" -> "Shared a phone number"
                else -> convo.lastMessage.orEmpty()
            }
            // With no lastMessageAt the time is left empty rather than formatted.
            binding.tvTime.text = convo.lastMessageAt?.let { TimeUtils.relative(it) }.orEmpty()
            binding.viewUnreadDot.visibility = if (convo.unreadCount > 0) View.VISIBLE else View.GONE
            binding.ivAvatar.loadAvatar(convo.otherAvatar)
            // The listener is set again on every bind so the callback gets the conversation now in
            // this row, not one from before recycling.
            binding.root.setOnClickListener { onClick(convo) }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Conversation>() {
            // The same id means the same row, so a changed conversation updates in place;
            // areContentsTheSame then compares the whole value through equals.
            override fun areItemsTheSame(oldItem: Conversation, newItem: Conversation) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Conversation, newItem: Conversation) = oldItem == newItem
        }
    }
}
