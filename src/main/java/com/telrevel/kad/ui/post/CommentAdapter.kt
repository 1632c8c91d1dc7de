/*
 * Shows a post's comments as one flat RecyclerView list. Top-level comments keep their order, and
 * each one's replies follow it only while that parent is expanded. The full thread lives in
 * allComments. submitComments, revealComment, ensureParentExpanded and the reply toggle all
 * rebuild the visible subset through submitVisible, which hands it to ListAdapter's DiffUtil and
 * then rebinds every row. Each row decodes HTML entities, styles mentions and makes them tappable,
 * shows the like state, sizes the avatar and indent by depth, and passes the comment or its author
 * back through the constructor callbacks. Mention taps are found by a custom touch listener
 * instead of a movement method.
 */
package com.telrevel.kad.ui.post

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telrevel.kad.R
import com.telrevel.kad.data.model.Comment
import com.telrevel.kad.databinding.ItemCommentBinding
import com.telrevel.kad.utils.MENTION_REGEX
import com.telrevel.kad.utils.TimeUtils
import com.telrevel.kad.utils.normalizeMentionUsername

class CommentAdapter(
    private val onReply: (Comment) -> Unit,
    private val onLike: (Comment) -> Unit,
    private val onProfileClick: (chatterId: Int, username: String) -> Unit,
    private val onMentionClick: (username: String) -> Unit = {},
    private val onLongPress: (Comment) -> Unit = {}
) : ListAdapter<Comment, CommentAdapter.CommentViewHolder>(CommentDiffCallback()) {

    // The whole thread as last submitted, replies included. currentList holds only the visible
    // rows, so reply counts and parent lookups read this list instead.
    private var allComments: List<Comment> = emptyList()
    // Ids of top-level comments whose replies are shown. The set survives submitComments, so an
    // open parent stays open when new data arrives. An id whose comment has gone simply matches
    // nothing.
    private val expandedParentIds = mutableSetOf<Int>()

    // Replaces the thread and recomputes the visible rows. onCommitted runs only after DiffUtil
    // has applied the new list, so the caller can scroll against the updated positions.
    fun submitComments(comments: List<Comment>, onCommitted: (() -> Unit)? = null) {
        allComments = comments
        submitVisible { onCommitted?.invoke() }
    }

    // Expands the parent of the given comment if it is a reply, then reports the comment's visible
    // position. That position is -1 when the id is absent or its parent is not top-level. For
    // example, for reply 42 under parent 7, id 7 is added and the index of 42 is passed on after
    // the commit.
    fun revealComment(commentId: Int, onCommitted: (Int) -> Unit) {
        allComments.firstOrNull { it.id == commentId }?.parentId?.let { parentId ->
            expandedParentIds.add(parentId)
        }
        submitVisible {
            // Looked up inside the commit callback, because before the commit currentList still
            // lacks the newly revealed replies.
            val newIndex = currentList.indexOfFirst { it.id == commentId }
            onCommitted(newIndex)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val binding = ItemCommentBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CommentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    // Stops any avatar request still bound to this ImageView, so a reused row does not show the
    // previous comment's image. Glide exceptions are swallowed so that super is always reached.
    override fun onViewRecycled(holder: CommentViewHolder) {
        try {
            Glide.with(holder.itemView).clear(holder.binding.ivAvatar)
        } catch (_: Exception) {}
        super.onViewRecycled(holder)
    }

    // Parses the content as HTML and keeps only the plain text, so entities such as &amp; become
    // characters and tags vanish. Calling toString discards the parsed spans.
    private fun decodeHtmlEntities(input: String): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(input).toString()
        }
    }

    // Builds the row order: each top-level comment followed by its replies if expanded, with
    // replies in their allComments order. For example, [A, a1→A, B, a2→A] gives [A, a1, a2, B]
    // when A is open and [A, B] when it is closed. A reply whose parent is not top-level is
    // grouped but never emitted.
    private fun buildVisibleComments(): List<Comment> {
        val topLevel = mutableListOf<Comment>()
        val repliesByParent = linkedMapOf<Int, MutableList<Comment>>()
        allComments.forEach { comment ->
            val parentId = comment.parentId
            if (parentId == null) {
                topLevel += comment
            } else {
                repliesByParent.getOrPut(parentId) { mutableListOf() } += comment
            }
        }

        val visible = mutableListOf<Comment>()
        topLevel.forEach { parent ->
            visible += parent
            if (parent.id in expandedParentIds) {
                visible += repliesByParent[parent.id].orEmpty()
            }
        }
        return visible
    }

    // Counts replies in the full list, so a collapsed parent can still show how many replies it
    // hides. Scans the whole thread for each bound top-level row.
    private fun replyCountFor(parentId: Int): Int =
        allComments.count { it.parentId == parentId }

    // add returns false when the parent is already open, which avoids a needless resubmission.
    fun ensureParentExpanded(parentId: Int) {
        if (expandedParentIds.add(parentId)) {
            submitVisible()
        }
    }

    // add fails only when the id is already present, so an open parent is closed and a closed one
    // is opened.
    private fun toggleReplies(parentId: Int) {
        if (!expandedParentIds.add(parentId)) expandedParentIds.remove(parentId)
        submitVisible()
    }

    // A parent's toggle shows its reply count and whether it is open, which the parent item itself
    // does not carry, so DiffUtil never rebinds it; the rows are rebound once the list is committed.
    private fun submitVisible(onCommitted: () -> Unit = {}) {
        // The payload overload of onBindViewHolder is not overridden, so each notified row goes
        // through the full bind. A non-empty payload also lets the default animator update the
        // existing holder in place. onCommitted runs only after these notifications.
        super.submitList(buildVisibleComments()) {
            notifyItemRangeChanged(0, itemCount, PAYLOAD_REPLIES)
            onCommitted()
        }
    }

    // An inner class, so bind can read allComments and expandedParentIds and call toggleReplies
    // and the adapter's callbacks.
    inner class CommentViewHolder(internal val binding: ItemCommentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Holders are reused across comments, so every view property set on one branch is reset on
         * the other: colour filter, alpha, toggle visibility and listener, padding.
         */
        fun bind(comment: Comment) {
            binding.tvUsername.text = comment.username.ifEmpty { "…" }
            binding.tvTime.text = if (comment.createdAt.isNotEmpty()) {
                TimeUtils.relative(comment.createdAt)
            } else {
                "just now"
            }
            binding.tvLikeCount.text = comment.likeCount.toString()
            val decoded = decodeHtmlEntities(comment.content.orEmpty())
            // With no movement method, mention taps go only through handleMentionTouch. The
            // transparent highlight hides the tint a tapped span would otherwise get.
            binding.tvContent.movementMethod = null
            binding.tvContent.highlightColor = Color.TRANSPARENT
            binding.tvContent.text = renderMentions(decoded)
            binding.tvReplyTo.visibility = View.GONE

            // Like state
            if (comment.likedByMe) {
                binding.btnLike.setImageResource(R.drawable.ic_heart_filled_comment)
                binding.btnLike.setColorFilter(ContextCompat.getColor(binding.root.context, R.color.color_like))
                binding.tvLikeCount.setTextColor(ContextCompat.getColor(binding.root.context, R.color.color_like))
            } else {
                binding.btnLike.setImageResource(R.drawable.ic_favorite_border)
                binding.btnLike.clearColorFilter()
                binding.tvLikeCount.setTextColor(ContextCompat.getColor(binding.root.context, R.color.color_text_hint))
            }

            // A blank URL becomes null, which Glide shows as the error drawable. Paths without an
            // http or https scheme get the media host prepended.
            var avatarUrl = comment.avatarUrl?.takeIf { it.isNotBlank() }
            if (avatarUrl != null && !avatarUrl.startsWith("http://") && !avatarUrl.startsWith("https://")) {
                avatarUrl = "https://media.example$avatarUrl"
            }
            // Glide decode size in pixels, the view size set below: 32 dp for replies, 38 dp for
            // top-level, e.g. 64 px and 76 px at density 2.0.
            val avatarSizePx = ((if (comment.parentId != null) 32 else 38) * binding.root.resources.displayMetrics.density).toInt()
            Glide.with(binding.root)
                .load(avatarUrl)
                .circleCrop()
                .placeholder(android.R.drawable.ic_menu_myplaces)
                .error(android.R.drawable.ic_menu_myplaces)
                .override(avatarSizePx, avatarSizePx)
                .into(binding.ivAvatar)

            // Pending comments are drawn at half opacity. Each view is set explicitly, since a
            // reused holder may still carry 0.5 from a pending comment. The replies toggle is not
            // dimmed.
            val pendingAlpha = if (comment.isPending) 0.5f else 1f
            binding.ivAvatar.alpha = pendingAlpha
            binding.tvUsername.alpha = pendingAlpha
            binding.tvContent.alpha = pendingAlpha
            binding.tvTime.alpha = pendingAlpha
            binding.tvLikeCount.alpha = pendingAlpha
            binding.btnLike.alpha = pendingAlpha
            binding.btnReply.alpha = pendingAlpha

            // Click listeners
            binding.ivAvatar.setOnClickListener { onProfileClick(comment.chatterId, comment.username) }
            binding.tvUsername.setOnClickListener { onProfileClick(comment.chatterId, comment.username) }
            binding.btnReply.setOnClickListener { onReply(comment) }
            binding.btnLike.setOnClickListener { onLike(comment) }

            // Long press — listen on the whole body row AND the text itself
            // (isLongClickable ensures the view registers as a long-press target)
            val longPressListener = View.OnLongClickListener {
                Log.d("CommentAdapter", "Long press fired for commentId=${comment.id}")
                onLongPress(comment)
                true
            }
            binding.layoutCommentBody.isLongClickable = true
            binding.layoutCommentBody.setOnLongClickListener(longPressListener)

            binding.tvContent.isLongClickable = true
            binding.tvContent.setOnLongClickListener(longPressListener)
            // The touch listener consumes only touches that land on a mention. Other touches fall
            // through to the TextView, which keeps its long-press detection.
            binding.tvContent.setOnTouchListener { view, event ->
                handleMentionTouch(view as TextView, event)
            }

            // Replies get a smaller avatar, a deeper start indent and a wider divider inset. At
            // density 2.0 a reply gets a 64 px avatar, 120 px padding and a 144 px divider margin;
            // a top-level row gets 76, 32 and 96.
            val isReply = comment.parentId != null
            val density = binding.root.resources.displayMetrics.density
            val avatarSize = (if (isReply) 32 else 38) * density
            val avatarParams = binding.ivAvatar.layoutParams
            avatarParams.width = avatarSize.toInt()
            avatarParams.height = avatarSize.toInt()
            binding.ivAvatar.layoutParams = avatarParams

            val indentPx = ((if (isReply) 60 else 16) * density).toInt()
            binding.layoutCommentRoot.setPaddingRelative(
                indentPx,
                binding.layoutCommentRoot.paddingTop,
                binding.layoutCommentRoot.paddingEnd,
                binding.layoutCommentRoot.paddingBottom
            )

            val dividerParams = binding.viewDivider.layoutParams as ViewGroup.MarginLayoutParams
            dividerParams.marginStart = ((if (isReply) 72 else 48) * density).toInt()
            binding.viewDivider.layoutParams = dividerParams

            // Only top-level rows with at least one reply get a toggle. With 3 replies it reads
            // "View 3 replies" when collapsed and "Hide replies" when open.
            if (!isReply) {
                val count = replyCountFor(comment.id)
                if (count > 0) {
                    binding.tvRepliesToggle.visibility = View.VISIBLE
                    binding.tvRepliesToggle.text = when {
                        comment.id in expandedParentIds -> "Hide replies"
                        count == 1 -> "View 1 reply"
                        else -> "View $count replies"
                    }
                    binding.tvRepliesToggle.setOnClickListener { toggleReplies(comment.id) }
                } else {
                    binding.tvRepliesToggle.visibility = View.GONE
                    binding.tvRepliesToggle.setOnClickListener(null)
                }
            } else {
                binding.tvRepliesToggle.visibility = View.GONE
                binding.tvRepliesToggle.setOnClickListener(null)
            }
        }

        /**
         * Applies colour, bold and click spans over the exact range of each regex match. The click
         * reports match group 1 after normalizing it. updateDrawState keeps the accent colour and
         * removes the underline ClickableSpan would draw. With no matches the text comes back
         * unstyled.
         */
        private fun renderMentions(rawText: String): SpannableString {
            val spannable = SpannableString(rawText)
            val accentColor = ContextCompat.getColor(binding.root.context, R.color.color_mention)
            MENTION_REGEX.findAll(rawText).forEach { match ->
                val username = match.groupValues[1].normalizeMentionUsername()
                spannable.setSpan(
                    ForegroundColorSpan(accentColor),
                    match.range.first,
                    match.range.last + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    match.range.first,
                    match.range.last + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            onMentionClick(username)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = accentColor
                            ds.isUnderlineText = false
                        }
                    },
                    match.range.first,
                    match.range.last + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannable
        }

        private fun buildReplyText(username: String): SpannableString {
            val text = "Replying to @$username"
            val spannable = SpannableString(text)
            val usernameStart = text.indexOf("@")
            if (usernameStart >= 0) {
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(binding.root.context, R.color.color_text_primary)),
                    usernameStart,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    usernameStart,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            onMentionClick(username)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ContextCompat.getColor(binding.root.context, R.color.color_text_primary)
                            ds.isUnderlineText = false
                            ds.isFakeBoldText = true
                        }
                    },
                    usernameStart,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannable
        }

        /**
         * Turns the touch into layout coordinates by removing total padding and adding scroll. It
         * rejects points outside the layout or past either end of the touched line, so a tap in
         * the blank space after a short line hits nothing. It then picks a clickable span covering
         * that character offset whose drawn extent contains x.
         */
        private fun handleMentionTouch(textView: TextView, event: MotionEvent): Boolean {
            val spanned = textView.text as? Spanned ?: return false
            val layout = textView.layout ?: return false

            val x = event.x - textView.totalPaddingLeft + textView.scrollX
            val y = event.y - textView.totalPaddingTop + textView.scrollY
            if (x < 0 || y < 0 || x > layout.width || y > layout.height) return false

            val line = layout.getLineForVertical(y.toInt())
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return false

            val offset = layout.getOffsetForHorizontal(line, x)
            val spans = spanned.getSpans(offset, offset, ClickableSpan::class.java)
            val target = spans.firstOrNull { span ->
                val start = spanned.getSpanStart(span)
                val end = spanned.getSpanEnd(span)
                // getSpans can return spans that merely touch the offset at their end, so the
                // half-open range check drops those.
                if (offset !in start until end) return@firstOrNull false
                // end - 1 locates the line of the span's last character. On the first and last
                // lines the span's own x bounds limit the hit area; lines in between use the full
                // line width.
                val startLine = layout.getLineForOffset(start)
                val endLine = layout.getLineForOffset((end - 1).coerceAtLeast(start))
                if (line !in startLine..endLine) return@firstOrNull false
                val left = if (line == startLine) layout.getPrimaryHorizontal(start) else layout.getLineLeft(line)
                val right = if (line == endLine) layout.getPrimaryHorizontal(end.coerceAtMost(spanned.length)) else layout.getLineRight(line)
                x in left..right
            } ?: return false

            // A DOWN over a mention is consumed, so later events keep coming here. The click fires
            // only on UP, and other actions return false.
            return when (event.action) {
                MotionEvent.ACTION_UP -> {
                    target.onClick(textView)
                    true
                }
                MotionEvent.ACTION_DOWN -> true
                else -> false
            }
        }
    }

    // Only needs to be non-null so RecyclerView treats the change as a partial update; its value
    // is never read.
    private companion object {
        const val PAYLOAD_REPLIES = "replies"
    }

    // Rows match by id, so edits animate in place. Contents compare with equals, so expansion
    // state, which Comment does not hold, never marks a row changed.
    class CommentDiffCallback : DiffUtil.ItemCallback<Comment>() {
        override fun areItemsTheSame(oldItem: Comment, newItem: Comment): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Comment, newItem: Comment): Boolean {
            return oldItem == newItem
        }
    }
}
