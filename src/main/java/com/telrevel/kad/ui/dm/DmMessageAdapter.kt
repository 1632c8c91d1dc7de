/*
 * Renders a direct-message thread in a RecyclerView as sent, received or system rows.
 * getItemViewType picks the row kind from the message type and sender, onCreateViewHolder inflates
 * the matching binding, and onBindViewHolder hands the message to that holder's bind. All holders
 * share formatTime for timestamps and absoluteUrl for image and avatar paths. DiffCallback matches
 * rows by id and redraws them when the messages differ.
 */
package com.telrevel.kad.ui.dm

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.telrevel.kad.R
import com.telrevel.kad.data.api.DmMessage
import com.telrevel.kad.databinding.ItemDmMessageReceivedBinding
import com.telrevel.kad.databinding.ItemDmMessageSentBinding
import com.telrevel.kad.databinding.ItemDmMessageSystemBinding
import com.telrevel.kad.utils.TimeUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * myId decides which rows count as sent and how system rows are worded. partnerAvatarUrl is used
 * for every received row. onImageClick gets the absolute image URL.
 */
class DmMessageAdapter(
    private val myId: Int,
    private val partnerAvatarUrl: String?,
    private val onImageClick: (String) -> Unit
) : ListAdapter<DmMessage, RecyclerView.ViewHolder>(DiffCallback()) {

    companion object {
        private const val TYPE_SENT = 1
        private const val TYPE_RECEIVED = 2
        private const val TYPE_SYSTEM = 3
    }

    /**
     * One transformation is built once and reused by every image load: a center crop followed by
     * corners rounded with an 8-pixel radius.
     */
    private val imageTransform = MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(8))

    /**
     * System types are checked before the sender, so a number request sent by myId still renders
     * as a system row. This match is exact and case-sensitive, unlike the trimmed, lowercased
     * "image" check in bind.
     */
    override fun getItemViewType(position: Int): Int {
        val msg = getItem(position)
        return when (msg.type) {
            "number_request", "number_share" -> TYPE_SYSTEM
            else -> if (msg.senderId == myId) TYPE_SENT else TYPE_RECEIVED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The else branch covers TYPE_SYSTEM and any other view type value.
        return when (viewType) {
            TYPE_SENT -> {
                val binding = ItemDmMessageSentBinding.inflate(inflater, parent, false)
                SentVH(binding)
            }
            TYPE_RECEIVED -> {
                val binding = ItemDmMessageReceivedBinding.inflate(inflater, parent, false)
                ReceivedVH(binding)
            }
            else -> {
                val binding = ItemDmMessageSystemBinding.inflate(inflater, parent, false)
                SystemVH(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val msg = getItem(position)
        // No else branch exists, so a holder of any other class is left unbound.
        when (holder) {
            is SentVH -> holder.bind(msg)
            is ReceivedVH -> holder.bind(msg)
            is SystemVH -> holder.bind(msg)
        }
    }

    /**
     * Parses the server timestamp and shows the clock time only, so "13:05:00" after the date
     * gives "1:05 PM". A null parse result yields an empty string. A parse exception falls back to
     * TimeUtils.relative on the raw string.
     */
    private fun formatTime(dateStr: String): String {
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val date = inputFormat.parse(dateStr) ?: return ""
            SimpleDateFormat("h:mm a", Locale.US).format(date)
        } catch (e: Exception) {
            TimeUtils.relative(dateStr)
        }
    }

    /**
     * Relative paths get the fixed host prepended as-is, so "/img/a.jpg" becomes host +
     * "/img/a.jpg". No slash is inserted, so "img/a.jpg" joins directly onto the host.
     */
    private fun absoluteUrl(url: String): String {
        return when {
            url.startsWith("http://") || url.startsWith("https://") -> url
            else -> "https://app.example" + url
        }
    }

    // --- VIEWHOLDERS ---

    inner class SentVH(private val b: ItemDmMessageSentBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(msg: DmMessage) {
            b.tvTime.text = formatTime(msg.createdAt)

            val normalizedType = msg.type.trim().lowercase()
            // Type is trimmed and lowercased, so " Image " also counts. An image message with
            // blank content falls through to the text branch and shows empty text.
            if (normalizedType == "image" && !msg.content.isNullOrBlank()) {
                b.tvContent.visibility = View.GONE
                b.ivImage.visibility = View.VISIBLE
                val url = absoluteUrl(msg.content)
                Glide.with(b.ivImage.context)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(imageTransform))
                    .placeholder(R.color.color_surface)
                    .error(R.color.color_surface)
                    .into(b.ivImage)
                // The listener captures the URL from this bind, so clicks report the image
                // currently shown.
                b.ivImage.setOnClickListener { onImageClick(url) }
            } else {
                b.tvContent.visibility = View.VISIBLE
                b.ivImage.visibility = View.GONE
                b.tvContent.text = msg.content ?: ""
                // Recycled holders may have shown an image before, so the old drawable and click
                // listener are cleared for text rows.
                b.ivImage.setImageDrawable(null)
                b.ivImage.setOnClickListener(null)
            }
        }
    }

    inner class ReceivedVH(private val b: ItemDmMessageReceivedBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(msg: DmMessage) {
            b.tvTime.text = formatTime(msg.createdAt)

            // A null or blank avatar makes Glide load null, which shows the same menu icon set as
            // placeholder and error.
            val avatarUrl = partnerAvatarUrl?.takeIf { it.isNotBlank() }?.let { absoluteUrl(it) }
            Glide.with(b.ivAvatar.context)
                .load(avatarUrl)
                .circleCrop()
                .placeholder(android.R.drawable.ic_menu_myplaces)
                .error(android.R.drawable.ic_menu_myplaces)
                .into(b.ivAvatar)

            val normalizedType = msg.type.trim().lowercase()
            if (normalizedType == "image" && !msg.content.isNullOrBlank()) {
                b.tvContent.visibility = View.GONE
                b.ivImage.visibility = View.VISIBLE
                val url = absoluteUrl(msg.content)
                Glide.with(b.ivImage.context)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(imageTransform))
                    .placeholder(R.color.color_surface)
                    .error(R.color.color_surface)
                    .into(b.ivImage)
                b.ivImage.setOnClickListener { onImageClick(url) }
            } else {
                b.tvContent.visibility = View.VISIBLE
                b.ivImage.visibility = View.GONE
                b.tvContent.text = msg.content ?: ""
                b.ivImage.setImageDrawable(null)
                b.ivImage.setOnClickListener(null)
            }
        }
    }

    inner class SystemVH(private val b: ItemDmMessageSystemBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(msg: DmMessage) {
            // The match is exact and has no else branch, so any other type leaves the recycled
            // holder's previous text in place.
            when (msg.type) {
                "number_request" -> {
                    // The phone line is hidden because this holder may have shown a shared number
                    // earlier.
                    b.tvPhone.visibility = View.GONE
                    b.tvContent.text = if (msg.senderId == myId) {
                        "You requested their number"
                    } else {
                        "Requested your number"
                    }
                }
                "number_share" -> {
                    // For shares, content carries the phone number, which is shown in tvPhone
                    // below the caption.
                    if (!msg.content.isNullOrBlank()) {
                        b.tvContent.text = if (msg.senderId == myId) {
                            "You shared your phone number"
                        } else {
                            "Shared their phone number"
                        }
                        b.tvPhone.text = msg.content
                        b.tvPhone.visibility = View.VISIBLE
                    } else {
                        b.tvContent.text = "You shared your number"
                        b.tvPhone.visibility = View.GONE
                    }
                }
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<DmMessage>() {
        /**
         * Rows are identified by id alone. Content changes are detected through DmMessage's own
         * equals.
         */
        override fun areItemsTheSame(oldItem: DmMessage, newItem: DmMessage) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: DmMessage, newItem: DmMessage) = oldItem == newItem
    }
}
