/*
 * Shows a list of posts as feed cards, each with the author, relative time, like and comment
 * counts, HTML-decoded text with tappable mentions and a see more/see less toggle, and a video,
 * one image or an image grid. ListAdapter diffs each new list with PostDiffCallback, and a change
 * to only likes or comment counts comes back as an engagement payload, so just those widgets are
 * rebound. Each PostViewHolder is also a VideoHost of the shared FeedVideoController: bindMedia
 * registers it, the controller attaches a player and switches its states, and recycling or
 * detaching reports it gone.
 */
package com.telrevel.kad.ui.feed

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.telrevel.kad.R
import com.telrevel.kad.data.model.Post
import com.telrevel.kad.databinding.ItemPostBinding
import com.telrevel.kad.ui.common.RoundedBackgroundSpan
import com.telrevel.kad.utils.MENTION_REGEX
import com.telrevel.kad.utils.TimeUtils
import com.telrevel.kad.utils.normalizeMentionUsername

/**
 * Every user action leaves through the constructor callbacks: onProfileClick gets the post's
 * chatterId and username, and onImageClick gets the whole list of image URLs plus the index that
 * was tapped.
 */
class PostAdapter(
    private val videoController: FeedVideoController,
    private val onLike: (Post) -> Unit,
    private val onComment: (Post) -> Unit,
    private val onOverflow: (ImageButton, Post) -> Unit,
    private val onProfileClick: (Int, String) -> Unit,
    private val onMentionClick: (String) -> Unit,
    private val onImageClick: (List<String>, Int) -> Unit
) : ListAdapter<Post, PostAdapter.PostViewHolder>(PostDiffCallback()) {

    /**
     * Ids of posts whose text is shown in full. It is keyed by post id, not position, so the state
     * stays with the post when the list shifts. Only the toggle spans add or remove entries, and
     * nothing clears it, so it lasts as long as the adapter.
     */
    private val expandedPostIds = mutableSetOf<Int>()

    private companion object {
        private const val TAG = "KAD_VIDEO_DEBUG"
        // Prefix for relative avatar and image paths; toVideoMediaUrl uses VIDEO_MEDIA_HOST for
        // video paths instead.
        private const val MEDIA_HOST = "https://cdn.example"
        private const val VIDEO_MEDIA_HOST = "https://cdn.example/KAD"
        // Heights of flSingleMediaContainer, converted with dpToPx on each bind. Video cards get
        // the taller value.
        private const val VIDEO_MEDIA_HEIGHT_DP = 520
        private const val DEFAULT_MEDIA_HEIGHT_DP = 360
        // PostDiffCallback.getChangePayload returns this value and the three-argument
        // onBindViewHolder looks for it, so both sides must use this same constant.
        private const val PAYLOAD_ENGAGEMENT = "payload_engagement"
        // Suffixes appended after the text. Text laid out in COLLAPSED_MAX_LINES lines or fewer
        // gets no toggle at all.
        const val EXPANDED_SUFFIX = " see less"
        const val COLLAPSED_SUFFIX = "...see more"
        const val COLLAPSED_MAX_LINES = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val binding = ItemPostBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PostViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    /**
     * RecyclerView may merge several payloads into this list, so one matching entry is enough for
     * the engagement-only path. Any other case goes to super, which runs the full two-argument
     * bind.
     */
    override fun onBindViewHolder(holder: PostViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.any { it == PAYLOAD_ENGAGEMENT }) {
            holder.bindEngagement(getItem(position))
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * The controller is told first so no player stays tied to a view about to be reused. Each of
     * the eleven Glide targets is then cleared, so a load still in flight cannot paint the old
     * post's image into the next post bound here.
     */
    override fun onViewRecycled(holder: PostViewHolder) {
        Log.d(TAG, "onViewRecycled holderPosition=${holder.bindingAdapterPosition}")
        videoController.onHostDetached(holder)
        try {
            Glide.with(holder.itemView).clear(holder.binding.ivAvatar)
            Glide.with(holder.itemView).clear(holder.binding.ivPostImage)
            Glide.with(holder.itemView).clear(holder.binding.ivGrid2a)
            Glide.with(holder.itemView).clear(holder.binding.ivGrid2b)
            Glide.with(holder.itemView).clear(holder.binding.ivGrid3a)
            Glide.with(holder.itemView).clear(holder.binding.ivGrid3b)
            Glide.with(holder.itemView).clear(holder.binding.ivGrid3c)
            Glide.with(holder.itemView).clear(holder.binding.ivGrid4a)
            Glide.with(holder.itemView).clear(holder.binding.ivGrid4b)
            Glide.with(holder.itemView).clear(holder.binding.ivGrid4c)
            Glide.with(holder.itemView).clear(holder.binding.ivGrid4d)
        } catch (_: Exception) {
            // Failures while clearing image requests are ignored.
        }
        super.onViewRecycled(holder)
    }

    /**
     * Detaching also reports to the controller, even when the holder is kept for reuse without
     * being recycled.
     */
    override fun onViewDetachedFromWindow(holder: PostViewHolder) {
        Log.d(TAG, "onViewDetachedFromWindow holderPosition=${holder.bindingAdapterPosition}")
        videoController.onHostDetached(holder)
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Inner, so it can reach expandedPostIds, the callbacks, getItem and notifyItemChanged of the
     * adapter.
     */
    inner class PostViewHolder(internal val binding: ItemPostBinding) :
        RecyclerView.ViewHolder(binding.root),
        FeedVideoController.VideoHost {

        /**
         * The controller reads this to tell which post the host shows. It is null until the first
         * bind and is set only in bind.
         */
        override var boundPostId: Int? = null
            private set
        /**
         * True only while the bound post took the video branch of bindMedia. If a controller
         * callback reaches a holder now showing an image post, showThumbnailState and
         * showPlayingState see false and reset the video UI instead.
         */
        private var isVideoPostBound: Boolean = false

        /**
         * Steps run in this order: engagement, text, media, then avatar. The position is used only
         * to pick the ring colour.
         */
        fun bind(post: Post, position: Int) {
            boundPostId = post.id

            binding.tvUsername.text = post.username
            binding.tvTime.text = TimeUtils.relative(post.createdAt)

            bindEngagement(post)

            bindContent(post)
            bindMedia(post)

            // A blank avatar path becomes null. An http or https URL is kept as is (a
            // case-sensitive check), and anything else gets MEDIA_HOST in front.
            val avatarUrl = post.avatarUrl
                ?.takeIf { it.isNotBlank() }
                ?.let { url ->
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        url
                    } else {
                        "$MEDIA_HOST$url"
                    }
                }
            // override(84, 84) asks Glide to decode the avatar at 84 by 84 pixels, whatever the
            // view's size.
            Glide.with(binding.ivAvatar.context)
                .load(avatarUrl)
                .circleCrop()
                .placeholder(android.R.drawable.ic_menu_myplaces)
                .error(android.R.drawable.ic_menu_myplaces)
                .override(84, 84)
                .into(binding.ivAvatar)

            applyAvatarRing(binding.cardAvatarRing, position)

            // These lambdas capture the post from the last full bind. An engagement-only update
            // does not replace them; the like chip's is set in bindEngagement.
            binding.ivAvatar.setOnClickListener { onProfileClick(post.chatterId, post.username) }
            binding.tvUsername.setOnClickListener { onProfileClick(post.chatterId, post.username) }
            binding.chipComment.setOnClickListener { onComment(post) }
            binding.btnOverflow.setOnClickListener { onOverflow(binding.btnOverflow, post) }
        }

        /**
         * Runs from both bind and the payload path. Each call replaces the like listener with one
         * that captures this post, so onLike always gets the newest likedByMe and counts. The
         * bounce plays at once, but the icon only changes when this method runs again with a post
         * whose likedByMe differs.
         */
        fun bindEngagement(post: Post) {
            binding.chipLike.setOnClickListener {
                animateLike(binding.btnLike)
                onLike(post)
            }
            binding.tvLikeCount.text = formatCount(post.likeCount)
            binding.tvCommentCount.text = formatCount(post.commentCount)
            if (post.likedByMe) {
                binding.btnLike.setImageResource(R.drawable.ic_heart_filled_post)
                binding.btnLike.setColorFilter(ContextCompat.getColor(binding.root.context, R.color.color_like))
            } else {
                binding.btnLike.setImageResource(R.drawable.ic_favorite_border)
                binding.btnLike.clearColorFilter()
            }
        }

        /**
         * Starts with a hard reset so nothing from the previous post survives. There are three
         * cases: a video (postType equal to "video" in any case, and primaryVideo not null), two
         * or more images with a path shown as a grid, or one image or nothing.
         */
        private fun bindMedia(post: Post) {
            isVideoPostBound = false
            hardResetVideoUi()

            val video = post.primaryVideo
            if (post.postType.equals("video", ignoreCase = true) && video != null) {
                isVideoPostBound = true
                showThumbnailState(animated = false)
                Log.d(TAG, "bindMedia entered video branch ${post.videoDebugSummary()}")
                // The height is set on every bind because one holder can be reused across video
                // and image posts.
                binding.flSingleMediaContainer.layoutParams.height =
                    binding.root.context.dpToPx(VIDEO_MEDIA_HEIGHT_DP)
                binding.flImageContainer.visibility = View.GONE
                binding.flSingleMediaContainer.visibility = View.VISIBLE
                binding.cardVideoPlayOverlay.visibility = View.VISIBLE
                binding.tvVideoDuration.visibility = View.VISIBLE
                binding.tvVideoDuration.text = formatDuration(video.durationSeconds)

                // Both paths go through toVideoMediaUrl, and a missing path gives a null URL.
                val thumbnailUrl = video.resolvedThumbnailPath?.let(::toVideoMediaUrl)
                val videoUrl = video.resolvedVideoPath?.let(::toVideoMediaUrl)
                Log.d(TAG, "bindVideo postId=${post.id} thumbnailUrl=$thumbnailUrl videoUrl=$videoUrl")

                // Clearing before the new load cancels any pending request from the previous post
                // and keeps its old bitmap off screen while the thumbnail loads.
                Glide.with(binding.ivPostImage.context).clear(binding.ivPostImage)
                binding.ivPostImage.setImageDrawable(null)
                Glide.with(binding.ivPostImage.context)
                    .load(thumbnailUrl)
                    .placeholder(R.color.color_bg)
                    .error(R.color.color_bg)
                    .dontAnimate()
                    .into(binding.ivPostImage)

                // The listener exists only when there is a video URL. Otherwise all four views get
                // null and tapping does nothing. The same listener sits on four views, so a tap
                // anywhere on the media starts playback.
                val playVideo = if (!videoUrl.isNullOrBlank()) {
                    View.OnClickListener { videoController.play(post.id, videoUrl, this@PostViewHolder) }
                } else {
                    null
                }
                binding.flSingleMediaContainer.setOnClickListener(playVideo)
                binding.ivPostImage.setOnClickListener(playVideo)
                binding.cardVideoPlayOverlay.setOnClickListener(playVideo)
                binding.tvVideoDuration.setOnClickListener(playVideo)
                // Registers this host for post.id only after the thumbnail state and listeners are
                // in place.
                videoController.bind(post.id, this)
            } else {
                // Not a video: the video chrome is hidden and its listeners removed, because a
                // video post may have used this holder before.
                binding.flSingleMediaContainer.layoutParams.height =
                    binding.root.context.dpToPx(DEFAULT_MEDIA_HEIGHT_DP)
                binding.cardVideoPlayOverlay.visibility = View.GONE
                binding.tvVideoDuration.visibility = View.GONE
                binding.flSingleMediaContainer.setOnClickListener(null)
                binding.cardVideoPlayOverlay.setOnClickListener(null)
                binding.tvVideoDuration.setOnClickListener(null)

                // Only images with a path count, as bindMultipleImages drops the others.
                if (post.images.count { it.fullPath != null || it.thumbPath != null } >= 2) {
                    binding.flSingleMediaContainer.visibility = View.GONE
                    binding.ivPostImage.setOnClickListener(null)
                    bindMultipleImages(post, binding)
                } else {
                    binding.flImageContainer.visibility = View.GONE
                    
                    // fullPath is preferred, and thumbPath is used only when the first image with
                    // a path has no fullPath.
                    val image = post.images.firstOrNull { it.fullPath != null || it.thumbPath != null }
                    val imageUrl = image?.fullPath?.let(::toAbsoluteMediaUrl)
                        ?: image?.thumbPath?.let(::toAbsoluteMediaUrl)
                    
                    if (!imageUrl.isNullOrBlank()) {
                        binding.flSingleMediaContainer.visibility = View.VISIBLE
                        Glide.with(binding.ivPostImage.context)
                            .load(imageUrl)
                            .placeholder(R.color.color_surface)
                            .error(R.color.color_error)
                            .into(binding.ivPostImage)
                        
                        // The viewer gets a one-item list, opened at index 0.
                        binding.ivPostImage.setOnClickListener {
                            onImageClick(listOf(imageUrl), 0)
                        }
                    } else {
                        binding.flSingleMediaContainer.visibility = View.GONE
                        binding.ivPostImage.setImageDrawable(null)
                        binding.ivPostImage.setOnClickListener(null)
                    }
                }
            }
        }

        /**
         * imageUrls keeps the same images that bindMedia counted, so it holds at least two entries
         * here. Two show in layoutGrid2, three in layoutGrid3, and four or more in layoutGrid4,
         * which has four tiles.
         */
        private fun bindMultipleImages(post: Post, binding: ItemPostBinding) {
            binding.flImageContainer.visibility = View.VISIBLE
            
            val imageUrls = post.images.mapNotNull { it.fullPath?.let(::toAbsoluteMediaUrl) ?: it.thumbPath?.let(::toAbsoluteMediaUrl) }
            
            binding.layoutGrid2.visibility = View.GONE
            binding.layoutGrid3.visibility = View.GONE
            binding.layoutGrid4.visibility = View.GONE
            
            val context = binding.root.context
            
            when {
                imageUrls.size == 2 -> {
                    binding.layoutGrid2.visibility = View.VISIBLE
                    loadGridImage(context, imageUrls[0], binding.ivGrid2a) { onImageClick(imageUrls, 0) }
                    loadGridImage(context, imageUrls[1], binding.ivGrid2b) { onImageClick(imageUrls, 1) }
                }
                imageUrls.size == 3 -> {
                    binding.layoutGrid3.visibility = View.VISIBLE
                    loadGridImage(context, imageUrls[0], binding.ivGrid3a) { onImageClick(imageUrls, 0) }
                    loadGridImage(context, imageUrls[1], binding.ivGrid3b) { onImageClick(imageUrls, 1) }
                    loadGridImage(context, imageUrls[2], binding.ivGrid3c) { onImageClick(imageUrls, 2) }
                }
                else -> {
                    binding.layoutGrid4.visibility = View.VISIBLE
                    loadGridImage(context, imageUrls[0], binding.ivGrid4a) { onImageClick(imageUrls, 0) }
                    loadGridImage(context, imageUrls[1], binding.ivGrid4b) { onImageClick(imageUrls, 1) }
                    loadGridImage(context, imageUrls[2], binding.ivGrid4c) { onImageClick(imageUrls, 2) }
                    loadGridImage(context, imageUrls.getOrElse(3) { imageUrls[2] }, binding.ivGrid4d) { onImageClick(imageUrls, 3) }
                    // Extra images are counted on a badge. With 6 URLs the badge reads "+2", and
                    // tapping it opens the viewer at index 3, the fourth image under the badge.
                    if (imageUrls.size > 4) {
                        binding.tvMoreCount.visibility = View.VISIBLE
                        binding.tvMoreCount.text = "+${imageUrls.size - 4}"
                        binding.tvMoreCount.setOnClickListener { onImageClick(imageUrls, 3) }
                    } else {
                        binding.tvMoreCount.visibility = View.GONE
                        binding.tvMoreCount.setOnClickListener(null)
                    }
                }
            }
        }

        private fun loadGridImage(context: android.content.Context, url: String, view: ImageView, onClick: () -> Unit) {
            Glide.with(context)
                .load(url)
                .placeholder(R.color.color_surface)
                .error(R.color.color_error)
                .into(view)
            view.setOnClickListener { onClick() }
        }

        /**
         * Works in two phases. The full text is set at once so the TextView can lay it out and
         * count lines, and a posted block then decides whether to collapse it. isExpanded is read
         * now, at bind time.
         */
        private fun bindContent(post: Post) {
            val contentView = binding.tvContent
            val isExpanded = expandedPostIds.contains(post.id)
            val fullText = decodeHtmlEntities(post.content)
            // Text that is blank after decoding, such as text made only of tags, hides the view
            // and drops the movement method.
            if (fullText.isBlank()) {
                contentView.visibility = View.GONE
                contentView.text = ""
                contentView.movementMethod = null
                return
            }

            contentView.visibility = View.VISIBLE
            // LinkMovementMethod is needed for ClickableSpans to get taps. The transparent
            // highlight removes the tap flash.
            contentView.movementMethod = LinkMovementMethod.getInstance()
            contentView.highlightColor = Color.TRANSPARENT
            // maxLines is reset because the previous post in this holder may have left it
            // collapsed.
            contentView.maxLines = Int.MAX_VALUE
            contentView.ellipsize = null
            contentView.text = renderMentions(fullText, binding.root)
            // Runs after layout, and by then the holder may hold another post or none. The
            // position and id check stops a stale block from writing this post's text.
            contentView.post {
                if (bindingAdapterPosition == RecyclerView.NO_POSITION ||
                    getItem(bindingAdapterPosition).id != post.id
                ) {
                    return@post
                }

                // With no layout yet, the full text stays and no toggle is shown.
                val layout = contentView.layout ?: return@post
                // Short text gets no toggle.
                if (layout.lineCount <= COLLAPSED_MAX_LINES) {
                    contentView.maxLines = Int.MAX_VALUE
                    contentView.text = renderMentions(fullText, binding.root)
                    return@post
                }

                if (isExpanded) {
                    contentView.text = buildExpandedText(post)
                    contentView.maxLines = Int.MAX_VALUE
                } else {
                    contentView.text = buildCollapsedText(post, layout)
                    contentView.maxLines = COLLAPSED_MAX_LINES
                }
            }
        }

        /**
         * Takes the text through the end of the third line of the current layout, then drops one
         * character at a time until prefix plus "...see more" fits in three lines. For example, if
         * line three ends at offset 180 and the suffix spills onto a fourth line, the prefix
         * shrinks from 180 until it fits. If nothing fits, the untrimmed prefix is used and
         * maxLines clips the rest.
         */
        private fun buildCollapsedText(post: Post, layout: Layout): CharSequence {
            val decodedContent = decodeHtmlEntities(post.content)
            // The layout was built from this same decoded string, so its offsets line up. The
            // coerce keeps the offset within the string.
            val endOffset = layout.getLineEnd(COLLAPSED_MAX_LINES - 1).coerceAtMost(decodedContent.length)
            var collapsedPrefix = decodedContent.substring(0, endOffset).trimEnd()

            // Each step builds a new StaticLayout, so the cost grows with the number of characters
            // removed.
            while (collapsedPrefix.isNotEmpty() && !fitsCollapsedText("$collapsedPrefix$COLLAPSED_SUFFIX")) {
                collapsedPrefix = collapsedPrefix.dropLast(1).trimEnd()
            }
            if (collapsedPrefix.isEmpty()) {
                collapsedPrefix = decodedContent.take(endOffset).trimEnd()
            }

            return renderMentions(collapsedPrefix, binding.root)
                .toSpannableStringBuilder()
                .apply {
                    // start is taken before the append so both spans cover only the suffix.
                    val start = length
                    append(COLLAPSED_SUFFIX)
                    setSpan(buildToggleSpan(post.id, expand = true), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(binding.root.context, R.color.color_text_secondary)
                        ),
                        start,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
        }

        /**
         * The full text plus " see less", whose span collapses the post again.
         */
        private fun buildExpandedText(post: Post): CharSequence {
            return renderMentions(decodeHtmlEntities(post.content), binding.root)
                .toSpannableStringBuilder()
                .apply {
                    append(EXPANDED_SUFFIX)
                    val start = length - EXPANDED_SUFFIX.length
                    setSpan(buildToggleSpan(post.id, expand = false), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(binding.root.context, R.color.color_text_secondary)
                        ),
                        start,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
        }

        /**
         * At tap time this updates expandedPostIds, then calls notifyItemChanged with no payload,
         * so the full bind runs and bindContent reads the new state. The position is read when
         * tapped, not when the span is built.
         */
        private fun buildToggleSpan(postId: Int, expand: Boolean): ClickableSpan {
            return object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (expand) {
                        expandedPostIds.add(postId)
                    } else {
                        expandedPostIds.remove(postId)
                    }
                    val position = bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        notifyItemChanged(position)
                    }
                }

                /**
                 * No underline, and the secondary colour, matching the ForegroundColorSpan on the
                 * same range.
                 */
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.color = ContextCompat.getColor(binding.root.context, R.color.color_text_secondary)
                }
            }
        }

        /**
         * Measures with tvContent's paint, padding, line spacing and font padding, so the line
         * count matches what the view would show. The width is raised to at least 1 because
         * StaticLayout needs a positive width.
         */
        private fun fitsCollapsedText(text: String): Boolean {
            val measuredWidth = (binding.tvContent.width - binding.tvContent.paddingLeft - binding.tvContent.paddingRight)
                .coerceAtLeast(1)
            val layout = StaticLayout.Builder.obtain(
                text,
                0,
                text.length,
                binding.tvContent.paint,
                measuredWidth
            )
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(binding.tvContent.lineSpacingExtra, binding.tvContent.lineSpacingMultiplier)
                .setIncludePad(binding.tvContent.includeFontPadding)
                .build()
            return layout.lineCount <= COLLAPSED_MAX_LINES
        }

        /**
         * Each MENTION_REGEX match gets two spans over the whole match, while a tap passes the
         * normalized first group as the username. The clickable span draws white text with a
         * transparent background, so it paints no background over the RoundedBackgroundSpan.
         */
        private fun renderMentions(text: String, root: View): SpannableString {
            val spannable = SpannableString(text)
            MENTION_REGEX.findAll(text).forEach { match ->
                val username = normalizeMentionUsername(match.groupValues[1])
                val start = match.range.first
                val end = match.range.last + 1

                spannable.setSpan(
                    RoundedBackgroundSpan(root.context),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            onMentionClick(username)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                            ds.color = ContextCompat.getColor(root.context, R.color.white)
                            ds.bgColor = Color.TRANSPARENT
                        }
                    },
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannable
        }

        /**
         * A builder is needed so the toggle suffix can be appended while the mention spans are
         * kept.
         */
        private fun SpannableString.toSpannableStringBuilder(): SpannableStringBuilder =
            SpannableStringBuilder(this)

        /**
         * toString drops spans, so tags are stripped and entities decoded. For example, "a &amp;
         * b" becomes "a & b".
         */
        private fun decodeHtmlEntities(text: String): String =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(text).toString()
            }

        /**
         * Scales the view 1 to 1.35 and back on both axes at once over 250 ms.
         */
        private fun animateLike(view: View) {
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.35f, 1f)
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.35f, 1f)
            val set = AnimatorSet()
            set.playTogether(scaleX, scaleY)
            set.duration = 250L
            set.start()
        }

        /**
         * The ring colour cycles with the position: 0 red, 1 green, 2 black, 3 white. Position 7
         * gives 7 % 4 = 3, the white ring with a 1 dp stroke. The payload path never calls this,
         * so the colour is set only on a full bind.
         */
        private fun applyAvatarRing(card: MaterialCardView, position: Int) {
            val color = when (position % 4) {
                0 -> R.color.color_kenya_red
                1 -> R.color.color_kenya_green
                2 -> R.color.color_kenya_black
                else -> R.color.color_kenya_white
            }
            val baseColor = ContextCompat.getColor(card.context, color)
            val density = card.context.resources.displayMetrics.density
            if (position % 4 == 3) {
                card.setCardBackgroundColor(baseColor)
                card.setStrokeColor(
                    ContextCompat.getColor(card.context, R.color.color_feed_card_stroke)
                )
                // 1 dp in pixels, at least 1 pixel on any density.
                card.setStrokeWidth((1f * density).toInt().coerceAtLeast(1))
            } else {
                card.setCardBackgroundColor(baseColor)
                card.setStrokeColor(
                    ContextCompat.getColor(card.context, android.R.color.transparent)
                )
                card.setStrokeWidth(0)
            }
        }

        /**
         * 999 gives "999", 1534 gives "1.5K", and 2,500,000 gives "2M" because integer division
         * drops the fraction. String.format uses the default locale, so the decimal mark may be a
         * comma.
         */
        private fun formatCount(count: Int): String {
            return when {
                count >= 1_000_000 -> "${count / 1_000_000}M"
                count >= 1_000 -> String.format("%.1fK", count / 1_000.0)
                else -> count.toString()
            }
        }

        /**
         * 125 gives "2:05". Minutes are not capped at 60, so 3725 gives "62:05".
         */
        private fun formatDuration(durationSeconds: Int): String {
            val minutes = durationSeconds / 60
            val seconds = durationSeconds % 60
            return String.format("%d:%02d", minutes, seconds)
        }

        /**
         * The controller calls this to show its player here. The controls hide 1200 ms after they
         * appear.
         */
        override fun attachPlayer(player: ExoPlayer) {
            Log.d(TAG, "attachPlayer postPosition=$bindingAdapterPosition postId=$boundPostId")
            binding.feedPlayerView.player = player
            binding.feedPlayerView.controllerShowTimeoutMs = 1200
            binding.feedPlayerView.setShutterBackgroundColor(Color.TRANSPARENT)
            binding.feedPlayerView.setBackgroundColor(Color.TRANSPARENT)
            binding.feedPlayerView.visibility = View.VISIBLE
        }

        /**
         * Only unsets the player. Visibility is left to the state methods.
         */
        override fun detachPlayer() {
            binding.feedPlayerView.player = null
        }

        /**
         * Running fades are cancelled first. A cancelled ViewPropertyAnimator skips its end
         * action, so a fade left from showPlayingState cannot later hide the thumbnail set up
         * here.
         */
        override fun showThumbnailState(animated: Boolean) {
            Log.d(TAG, "showThumbnailState postPosition=$bindingAdapterPosition animated=$animated")
            if (!isVideoPostBound) {
                hardResetVideoUi()
                return
            }
            binding.feedPlayerView.animate().cancel()
            binding.ivPostImage.animate().cancel()
            binding.cardVideoPlayOverlay.animate().cancel()
            binding.tvVideoDuration.animate().cancel()
            detachPlayer()
            binding.feedPlayerView.alpha = 1f
            binding.feedPlayerView.visibility = View.GONE
            binding.feedPlayerView.setShutterBackgroundColor(Color.TRANSPARENT)
            binding.feedPlayerView.setBackgroundColor(Color.TRANSPARENT)
            binding.ivPostImage.alpha = 1f
            binding.ivPostImage.visibility = View.VISIBLE
            binding.cardVideoPlayOverlay.alpha = 1f
            binding.cardVideoPlayOverlay.visibility = View.VISIBLE
            binding.tvVideoDuration.alpha = 1f
            binding.tvVideoDuration.visibility = View.VISIBLE
        }

        /**
         * Animated, the image fades over 150 ms and the overlay and duration over 120 ms.
         * Otherwise they switch at once.
         */
        override fun showPlayingState(animated: Boolean) {
            Log.d(TAG, "showPlayingState postPosition=$bindingAdapterPosition animated=$animated")
            if (!isVideoPostBound) {
                hardResetVideoUi()
                return
            }
            binding.feedPlayerView.animate().cancel()
            binding.ivPostImage.animate().cancel()
            binding.cardVideoPlayOverlay.animate().cancel()
            binding.tvVideoDuration.animate().cancel()
            binding.feedPlayerView.visibility = View.VISIBLE
            binding.feedPlayerView.alpha = 1f
            if (!animated) {
                binding.ivPostImage.alpha = 0f
                // INVISIBLE keeps the image's space in the layout, while the overlay and duration
                // are removed with GONE.
                binding.ivPostImage.visibility = View.INVISIBLE
                binding.cardVideoPlayOverlay.alpha = 0f
                binding.cardVideoPlayOverlay.visibility = View.GONE
                binding.tvVideoDuration.alpha = 0f
                binding.tvVideoDuration.visibility = View.GONE
                return
            }
            binding.ivPostImage.animate()
                .alpha(0f)
                .setDuration(150L)
                .withEndAction { binding.ivPostImage.visibility = View.INVISIBLE }
                .start()
            binding.cardVideoPlayOverlay.animate()
                .alpha(0f)
                .setDuration(120L)
                .withEndAction { binding.cardVideoPlayOverlay.visibility = View.GONE }
                .start()
            binding.tvVideoDuration.animate()
                .alpha(0f)
                .setDuration(120L)
                .withEndAction { binding.tvVideoDuration.visibility = View.GONE }
                .start()
        }

        /**
         * Unlike the thumbnail state, this also hides the play overlay and the duration, so
         * non-video posts show none of the video UI.
         */
        private fun hardResetVideoUi() {
            binding.feedPlayerView.animate().cancel()
            binding.ivPostImage.animate().cancel()
            binding.cardVideoPlayOverlay.animate().cancel()
            binding.tvVideoDuration.animate().cancel()
            binding.feedPlayerView.player = null
            binding.feedPlayerView.alpha = 1f
            binding.feedPlayerView.visibility = View.GONE
            binding.feedPlayerView.setShutterBackgroundColor(Color.TRANSPARENT)
            binding.feedPlayerView.setBackgroundColor(Color.TRANSPARENT)
            binding.ivPostImage.alpha = 1f
            binding.ivPostImage.visibility = View.VISIBLE
            binding.cardVideoPlayOverlay.alpha = 1f
            binding.cardVideoPlayOverlay.visibility = View.GONE
            binding.tvVideoDuration.alpha = 1f
            binding.tvVideoDuration.visibility = View.GONE
        }
    }

    /**
     * Items match by id, and contents compare with the Post data-class equality.
     */
    class PostDiffCallback : DiffUtil.ItemCallback<Post>() {
        override fun areItemsTheSame(oldItem: Post, newItem: Post) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Post, newItem: Post) = oldItem == newItem

        /**
         * Null means a full rebind. If only likeCount changes from 10 to 11, copying the old post
         * with the new engagement fields equals the new post, so the payload is returned. If the
         * text changed too, the copy differs and null is returned.
         */
        override fun getChangePayload(oldItem: Post, newItem: Post): Any? {
            val engagementChanged = oldItem.likedByMe != newItem.likedByMe ||
                oldItem.likeCount != newItem.likeCount ||
                oldItem.commentCount != newItem.commentCount
            if (!engagementChanged) return null

            val onlyEngagementChanged = oldItem
                .copy(
                    likeCount = newItem.likeCount,
                    commentCount = newItem.commentCount,
                    likedByMe = newItem.likedByMe
                ) == newItem

            return if (onlyEngagementChanged) PAYLOAD_ENGAGEMENT else null
        }
    }

    /**
     * Trims, keeps http or https URLs (any case), and otherwise joins to MEDIA_HOST with exactly
     * one slash: "uploads/x.jpg" and "/uploads/x.jpg" give the same URL.
     */
    private fun toAbsoluteMediaUrl(url: String): String {
        val normalized = url.trim()
        return when {
            normalized.startsWith("http://", ignoreCase = true) ||
                normalized.startsWith("https://", ignoreCase = true) -> normalized
            normalized.startsWith("/") -> "$MEDIA_HOST$normalized"
            else -> "$MEDIA_HOST/$normalized"
        }
    }

    /**
     * The order of checks matters. URLs already under VIDEO_MEDIA_HOST are kept. MEDIA_HOST URLs
     * under /uploads/posts/ are moved onto VIDEO_MEDIA_HOST, so MEDIA_HOST plus
     * "/uploads/posts/v.mp4" becomes VIDEO_MEDIA_HOST plus "/uploads/posts/v.mp4". Other absolute
     * URLs are kept, and relative paths are joined to VIDEO_MEDIA_HOST. removePrefix is
     * case-sensitive.
     */
    private fun toVideoMediaUrl(url: String): String {
        val normalized = url.trim()
        val withoutMediaHost = normalized
            .removePrefix("https://cdn.example")
            .removePrefix("http://cdn.example")
        return when {
            normalized.startsWith("https://cdn.example/KAD/", ignoreCase = true) ||
                normalized.startsWith("http://cdn.example/KAD/", ignoreCase = true) -> normalized
            withoutMediaHost.startsWith("/uploads/posts/") -> "$VIDEO_MEDIA_HOST$withoutMediaHost"
            normalized.startsWith("http://", ignoreCase = true) ||
                normalized.startsWith("https://", ignoreCase = true) -> normalized
            normalized.startsWith("/") -> "$VIDEO_MEDIA_HOST$normalized"
            else -> "$VIDEO_MEDIA_HOST/$normalized"
        }
    }

    /**
     * The result is truncated, not rounded: 360 dp at density 2.75 gives 990 pixels.
     */
    private fun android.content.Context.dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density).toInt()
}
