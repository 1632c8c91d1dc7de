/*
 * A ViewModel for a post's detail screen: it loads the post and its comments, applies optimistic
 * changes for likes and new comments, and then settles them with the repository's answer. The
 * comment list is held in commentList, and every change is published as a fresh copy through
 * _comments. currentPost caches the loaded post so like and delete counters can be adjusted
 * locally. togglePostLike does nothing until loadPost has succeeded. submitComment reads the reply
 * target set by setReplyTo and clears it.
 */
package com.telrevel.kad.ui.post

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telrevel.kad.data.model.Comment
import com.telrevel.kad.data.model.Post
import com.telrevel.kad.data.repository.CommentsRepository
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.SessionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.launch

class CommentsViewModel(app: Application) : AndroidViewModel(app) {

    private val repository     = CommentsRepository()
    private val sessionManager = SessionManager(app)

    // ── Post state ────────────────────────────────────────────────────────

    private val _post = MutableLiveData<Resource<Post>>()
    val post: LiveData<Resource<Post>> = _post

    // ── Comments state ────────────────────────────────────────────────────

    private val _comments = MutableLiveData<Resource<List<Comment>>>()
    val comments: LiveData<Resource<List<Comment>>> = _comments

    // ── Reply state ───────────────────────────────────────────────────────

    private val _replyTarget = MutableLiveData<Comment?>()
    val replyTarget: LiveData<Comment?> = _replyTarget

    // ── Submit state ──────────────────────────────────────────────────────

    private val _submitState = MutableLiveData<Resource<Comment>?>()
    /**
     * Nullable so clearSubmitState can reset it to null, meaning there is no unhandled submit
     * result.
     */
    val submitState: LiveData<Resource<Comment>?> = _submitState

    private val _deleteState = MutableLiveData<Resource<Int>>()
    /**
     * On success this carries the id of the deleted comment, not the comment itself.
     */
    val deleteState: LiveData<Resource<Int>> = _deleteState

    /**
     * Display order is each top-level comment followed by its replies. Observers only ever receive
     * toList() copies, never this mutable list.
     */
    private val commentList   = mutableListOf<Comment>()
    /**
     * Stays -1 until loadPost or loadComments runs; deleteComment adjusts counters only when this
     * is above 0.
     */
    private var currentPostId = -1
    private var currentPost: Post? = null   // cache post so we can update counters

    // Re-entrancy guard against double submits
    private var isSubmitting = false

    // Monotonic counter for temporary comment IDs
    companion object {
        /**
         * Kept in the companion, so it is shared by every instance. Temp ids never repeat in the
         * process: the first submit gets -1, the next -2.
         */
        private val tempIdCounter = AtomicInteger(0)
    }

    // ── loadPost ──────────────────────────────────────────────────────────

    fun loadPost(postId: Int) {
        currentPostId = postId
        // currentPostId is set before this check, so it is recorded even when no request is made
        // and _post is left unchanged.
        if (sessionManager.getToken() == null) return
        viewModelScope.launch {
            _post.value = Resource.Loading
            when (val result = repository.getPost(postId)) {
                is Resource.Success -> {
                    currentPost = result.data          // cache for later counter updates
                    _post.value  = Resource.Success(result.data)
                }
                is Resource.Error   -> _post.value = Resource.Error(result.message)
                else                -> {}
            }
        }
    }

    // ── togglePostLike ────────────────────────────────────────────────────

    fun togglePostLike(postId: Int) {
        if (sessionManager.getToken() == null) return
        // With no cached post there is nothing to flip, so a successful loadPost must come first.
        val current = currentPost ?: return

        // Optimistic update
        val nowLiked  = !current.likedByMe
        // Example: liked with 5 likes becomes unliked with 4. maxOf keeps a liked post showing 0
        // at 0 rather than -1.
        val newCount  = if (current.likedByMe) maxOf(0, current.likeCount - 1)
        else current.likeCount + 1
        val optimistic = current.copy(likeCount = newCount, likedByMe = nowLiked)
        currentPost    = optimistic
        _post.value    = Resource.Success(optimistic)

        viewModelScope.launch {
            when (val result = repository.togglePostLike(postId)) {
                is Resource.Success -> {
                    // Copies from optimistic, then lets the server's liked flag and count override
                    // the guess.
                    val confirmed = optimistic.copy(
                        likedByMe = result.data.liked,
                        likeCount = result.data.likeCount
                    )
                    currentPost = confirmed
                    _post.value = Resource.Success(confirmed)
                }
                is Resource.Error -> {
                    // Revert
                    currentPost = current
                    _post.value = Resource.Success(current)
                }
                else -> {}
            }
        }
    }

    // ── loadComments ──────────────────────────────────────────────────────

    fun loadComments(postId: Int) {
        currentPostId = postId
        if (sessionManager.getToken() == null) {
            // Unlike loadPost, this emits an error so an observer can leave its loading state.
            _comments.value = Resource.Error("Session expired.")
            return
        }
        viewModelScope.launch {
            _comments.value = Resource.Loading
            when (val result = repository.getComments(postId)) {
                is Resource.Success -> {
                    // Replaces the whole list, so any pending optimistic comments are dropped too.
                    commentList.clear()
                    commentList.addAll(buildDisplayComments(result.data))
                    _comments.value = Resource.Success(commentList.toList())
                }
                is Resource.Error   -> _comments.value = Resource.Error(result.message)
                else                -> {}
            }
        }
    }

    // ── submitComment ─────────────────────────────────────────────────────

    fun submitComment(postId: Int, text: String) {
        // Guard 1 — reject blank input immediately
        if (text.isBlank()) return

        // Guard 2 — reject if already processing
        if (isSubmitting) return
        // The flag is set before the token check, so that early return must reset it itself.
        isSubmitting = true

        if (sessionManager.getToken() == null) {
            isSubmitting = false
            return
        }

        // Step 1 — build optimistic comment
        val parentId        = _replyTarget.value?.let { it.parentId ?: it.id }
        val replyToUsername = _replyTarget.value?.username

        // Temp IDs are negative to mark the optimistic comment until the server replies.
        val tempId = -tempIdCounter.incrementAndGet()

        // A placeholder marked isPending, with an empty createdAt, that stands in the list until
        // the request finishes.
        val optimisticComment = Comment(
            id              = tempId,
            content         = text,
            username        = sessionManager.getUsername() ?: "",
            avatarUrl       = sessionManager.getAvatarUrl(),
            likeCount       = 0,
            likedByMe       = false,
            createdAt       = "",
            chatterId       = sessionManager.getChatterId(),
            parentId        = parentId,
            replyToUsername = replyToUsername,
            isPending       = true
        )

        // Shown and published before the network call. The reply target is cleared at once so a
        // following submit does not reuse it.
        insertComment(optimisticComment)
        _comments.value = Resource.Success(commentList.toList())
        _replyTarget.value = null   // clear reply mode immediately

        // Step 2 — call API
        viewModelScope.launch {
            try {
                // The parent id goes to the repository as a string, or null for a top-level
                // comment.
                when (val result = repository.createComment(postId, text, parentId?.toString())) {
                    is Resource.Success -> {
                        // Step 3 — replace temp with real server comment
                        val fallbackCreatedAt = SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.US
                        ).format(Date())

                        // Fills fields the server left empty or null with local values. A blank
                        // createdAt becomes the device's current time, formatted in Locale.US.
                        val fullComment = result.data.copy(
                            username        = result.data.username.ifEmpty { sessionManager.getUsername() ?: "" },
                            avatarUrl       = result.data.avatarUrl ?: sessionManager.getAvatarUrl(),
                            createdAt       = result.data.createdAt.ifEmpty { fallbackCreatedAt },
                            parentId        = result.data.parentId ?: parentId,
                            replyToUsername = result.data.replyToUsername ?: replyToUsername
                        )

                        // Swapped at the temp comment's index, so the confirmed comment keeps the
                        // position it was shown in.
                        replaceComment(tempId, fullComment)
                        _comments.value    = Resource.Success(commentList.toList())
                        _submitState.value = Resource.Success(fullComment)
                    }
                    is Resource.Error -> {
                        removeComment(tempId)
                        _comments.value    = Resource.Success(commentList.toList())
                        _submitState.value = Resource.Error(result.message)
                    }
                    else -> {
                        removeComment(tempId)
                        _comments.value    = Resource.Success(commentList.toList())
                        _submitState.value = Resource.Error("Unexpected error. Please try again.")
                    }
                }
            } finally {
                // Guard release — always runs regardless of success/error/cancellation
                isSubmitting = false
            }
        }
    }

    fun clearSubmitState() {
        // Lets the screen mark a submit result as handled so it is not acted on again.
        _submitState.value = null
    }

    // ── toggleCommentLike ─────────────────────────────────────────────────

    fun toggleCommentLike(commentId: Int) {
        if (sessionManager.getToken() == null) return
        // Works only on comments present in the local list; an unknown id does nothing.
        val comment = commentList.firstOrNull { it.id == commentId } ?: return

        val nowLiked  = !comment.likedByMe
        val newCount  = if (comment.likedByMe) maxOf(0, comment.likeCount - 1)
        else comment.likeCount + 1
        val optimistic = comment.copy(likeCount = newCount, likedByMe = nowLiked)
        // updateComment republishes the list, so the change shows before the request returns.
        updateComment(optimistic)

        viewModelScope.launch {
            // On error the captured pre-toggle comment is restored; on success the server's values
            // replace the guess.
            when (val result = repository.toggleCommentLike(commentId)) {
                is Resource.Success -> updateComment(
                    optimistic.copy(
                        likedByMe = result.data.liked,
                        likeCount = result.data.likeCount
                    )
                )
                is Resource.Error   -> updateComment(comment)
                else                -> {}
            }
        }
    }

    // ── deleteComment ─────────────────────────────────────────────────────

    fun deleteComment(commentId: Int) {
        if (sessionManager.getToken() == null) return
        viewModelScope.launch {
            _deleteState.value = Resource.Loading
            when (val result = repository.deleteComment(commentId)) {
                is Resource.Success -> {
                    // Update post comment counter locally immediately
                    if (currentPostId > 0) {
                        currentPost?.let { post ->
                            val updatedPost = post.copy(
                                commentCount = maxOf(0, post.commentCount - 1)
                            )
                            currentPost = updatedPost
                            _post.value = Resource.Success(updatedPost)
                        }
                        // Also reload comments to stay in sync
                        loadComments(currentPostId)
                    }
                    // Emitted once the reload has been launched, not once it has finished.
                    _deleteState.value = Resource.Success(commentId)
                }
                is Resource.Error -> _deleteState.value = Resource.Error(result.message)
                else              -> {}
            }
        }
    }

    // ── Reply control ─────────────────────────────────────────────────────

    fun setReplyTo(comment: Comment) { _replyTarget.value = comment }
    fun clearReply()                 { _replyTarget.value = null    }

    // ── Local list helpers ────────────────────────────────────────────────

    private fun updateComment(updatedComment: Comment) {
        // map keeps every position. If the id is not found the list is unchanged but still
        // republished.
        val updated = commentList.map { if (it.id == updatedComment.id) updatedComment else it }
        commentList.clear()
        commentList.addAll(updated)
        _comments.value = Resource.Success(commentList.toList())
    }

    private fun insertComment(comment: Comment) {
        // Top-level comments go to the end.
        if (comment.parentId == null) {
            commentList.add(comment)
            return
        }
        val parentIndex = commentList.indexOfFirst { it.id == comment.parentId }
        // If the parent is not in the list, the reply is appended at the end instead.
        if (parentIndex == -1) { commentList.add(comment); return }
        var insertIndex = parentIndex + 1
        // Skips the parent's existing replies so the new one lands after its last sibling. With
        // [A(1), r(p1), r(p1), B(2)], a new reply to 1 walks from index 1 to 3 and goes just
        // before B.
        while (insertIndex < commentList.size &&
            commentList[insertIndex].parentId == comment.parentId) {
            insertIndex++
        }
        commentList.add(insertIndex, comment)
    }

    private fun replaceComment(oldId: Int, newComment: Comment) {
        val index = commentList.indexOfFirst { it.id == oldId }
        // An id that is missing leaves the list unchanged.
        if (index != -1) commentList[index] = newComment
    }

    private fun removeComment(commentId: Int) {
        // Removes every entry with that id, not only the first.
        commentList.removeAll { it.id == commentId }
    }

    /**
     * Groups replies under their parent, keeping source order within each group. A reply whose
     * parent is not a top-level comment in source never reaches the output. Example: [R(p1), A(1),
     * B(2), S(p9)] gives [A, R, B].
     */
    private fun buildDisplayComments(source: List<Comment>): List<Comment> {
        val topLevel = mutableListOf<Comment>()
        val repliesByParent = linkedMapOf<Int, MutableList<Comment>>()

        source.forEach { comment ->
            val parentId = comment.parentId
            if (parentId == null) {
                topLevel.add(comment)
            } else {
                // De-dupe replies by ID.
                val replies = repliesByParent.getOrPut(parentId) { mutableListOf() }
                // Only replies are de-duplicated, and only within the same parent; duplicate
                // top-level comments are kept.
                if (replies.none { it.id == comment.id }) replies.add(comment)
            }
        }

        val display = mutableListOf<Comment>()
        topLevel.forEach { parent ->
            display.add(parent)
            // orEmpty covers top-level comments with no replies.
            display.addAll(repliesByParent[parent.id].orEmpty())
        }
        return display
    }
}
