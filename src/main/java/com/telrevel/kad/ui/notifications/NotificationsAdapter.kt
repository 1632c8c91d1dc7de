/*
 * Binds Notification values to rows and reports a tapped row to the caller. ListAdapter diffs by
 * id for identity and by equals for content. Every bind sets all views, visibility included, so a
 * recycled row never carries an earlier preview or unread mark.
 */
package com.telrevel.kad.ui.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telrevel.kad.data.model.Notification
import com.telrevel.kad.databinding.ItemNotificationBinding
import com.telrevel.kad.ui.common.loadAvatar
import com.telrevel.kad.utils.TimeUtils

/**
 * Notification rows: the actor's avatar, the message, the post preview, the time, and an unread
 * dot and tint while isRead is 0.
 */
class NotificationsAdapter(
    private val onClick: (Notification) -> Unit
) : ListAdapter<Notification, NotificationsAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemNotificationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemNotificationBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(notification: Notification) {
            binding.tvMessage.text = notification.message
            binding.tvPostPreview.text = notification.postPreview.orEmpty()
            // A null, empty or blank preview hides the line. The text is still set, which clears
            // what a recycled row showed.
            binding.tvPostPreview.visibility =
                if (notification.postPreview.isNullOrBlank()) View.GONE else View.VISIBLE
            binding.tvTime.text = TimeUtils.relative(notification.createdAt)
            // Only isRead equal to 0 counts as unread. Any other value hides both the dot and the
            // tinted background.
            val unread = if (notification.isRead == 0) View.VISIBLE else View.GONE
            binding.viewUnread.visibility = unread
            binding.viewUnreadBg.visibility = unread
            binding.ivAvatar.loadAvatar(notification.actorAvatar)
            // Set on every bind, so a recycled row reports its current notification.
            binding.root.setOnClickListener { onClick(notification) }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Notification>() {
            // The same id means the same row, so changes update in place. areContentsTheSame then
            // compares all fields through equals.
            override fun areItemsTheSame(oldItem: Notification, newItem: Notification) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Notification, newItem: Notification) = oldItem == newItem
        }
    }
}
