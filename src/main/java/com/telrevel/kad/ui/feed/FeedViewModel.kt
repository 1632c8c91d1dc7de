/*
 * Loads a paged post feed and applies the user's actions on posts (likes, comment counts, deletes
 * and reports) on top of it. FeedViewModel keeps the shown list in currentPosts and publishes
 * every change as a Resource through feed. A refresh first shows posts cached in the local
 * database, then replaces both the cache and the list with the server page, while later pages are
 * merged in by post id. Like and comment-count changes take effect at once and are kept in a
 * short-lived per-post override map, which is laid over each server load so a slower response
 * cannot undo them.
 */
package com.telrevel.kad.ui.feed

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telrevel.kad.KadApp
import com.telrevel.kad.R
import com.telrevel.kad.data.local.toEntity
import com.telrevel.kad.data.local.toPost
import com.telrevel.kad.data.model.Post
import com.telrevel.kad.data.repository.FeedRepository
import com.telrevel.kad.utils.Resource
import com.telrevel.kad.utils.SessionManager
import kotlinx.coroutines.launch

class FeedViewModel(app: Application) : AndroidViewModel(app) {

    private val repository = FeedRepository()
    private val sessionManager = SessionManager(app)
    private val postDao = (app as KadApp).database.postDao()

    private val _feed = MutableLiveData<Resource<List<Post>>>()
    val feed: LiveData<Resource<List<Post>>> = _feed

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _sessionExpired = MutableLiveData(false)
    val sessionExpired: LiveData<Boolean> = _sessionExpired

    private val _postActionMessage = MutableLiveData<PostActionMessage?>()
    val postActionMessage: LiveData<PostActionMessage?> = _postActionMessage

    /**
     * The list on screen. It is replaced in place by replaceCurrentPosts or trimmed by deletePost,
     * and each emit to feed sends a copy of it.
     */
    val currentPosts: MutableList<Post> = mutableListOf()
    /**
     * A null value makes the next request fetch the first page. After a successful load, null also
     * means the server has no further pages.
     */
    private var nextCursor: Int? = null
    /**
     * True from the start of a load until its finally block runs. While it is set, every further
     * loadFeed call returns without doing anything.
     */
    private var isFetching = false
    var hasMore = true
        private set
    /**
     * Each started load takes the next id and records it as active. A successful response whose id
     * is no longer active is dropped.
     */
    private var requestCounter = 0L
    private var activeRequestId = 0L
    private var isRefreshInFlight = false
    var returningFromImageViewer = false
    /**
     * Keyed by post id. A null field means the server value is used; any set field wins over
     * server data until the entry is older than OVERRIDE_EXPIRY_MS.
     */
    private val postOverrides = mutableMapOf<Int, PostUiOverride>()

    fun loadFeed(refresh: Boolean) {
        if (refresh && isRefreshInFlight) {
            Log.d(TAG_COUNT_DEBUG, "Refresh already in flight — skipping")
            return
        }
        // This check comes before the cursor reset, so a refresh blocked by a running page load
        // leaves the paging state untouched.
        if (isFetching) return
        if (refresh) {
            nextCursor = null
            hasMore = true
        }
        // A refresh has just set hasMore to true, so only page loads can stop here, once a
        // response has come back without a cursor.
        if (!hasMore) return

        val token = sessionManager.getToken()
        // A missing token reports an expired session before any loading flag is set.
        if (token == null) {
            _sessionExpired.value = true
            return
        }

        val requestId = ++requestCounter
        activeRequestId = requestId
        Log.d(
            TAG_COUNT_DEBUG,
            "loadFeed start refresh=$refresh requestId=$requestId nextCursor=$nextCursor currentSize=${currentPosts.size}",
        )
        // The flags are set before launching so that a call arriving before the coroutine runs is
        // already rejected.
        isFetching = true
        if (refresh) isRefreshInFlight = true
        _isLoading.value = true

        viewModelScope.launch {
            try {
                var hasCachedData = false

                if (refresh) {
                    // On a cold start the database cache is shown first, tagged CACHE. If the
                    // cache is empty, Loading is shown until the server answers.
                    if (currentPosts.isEmpty()) {
                        val cached = postDao.getCachedPosts()
                        if (cached.isNotEmpty()) {
                            val cachedMapped = cached.map { it.toPost() }
                            val cachedWithOverrides = applyLocalOverrides(cachedMapped)
                            replaceCurrentPosts(
                                cachedWithOverrides,
                                "cache cold start requestId=$requestId",
                                source = Resource.DataSource.CACHE,
                            )
                            // Marks that posts are on screen, so a later non-auth error does not
                            // replace them with an Error state.
                            hasCachedData = true
                        } else {
                            _feed.value = Resource.Loading
                        }
                    } else {
                        // Posts are already on screen, so a failed refresh keeps them.
                        hasCachedData = true
                    }
                }

                val result = repository.getFeed(nextCursor)
                if (result is Resource.Success) {
                    // A refresh or page load started after this one makes this success outdated.
                    // It returns here without touching the cursor or the list, and finally still
                    // clears the flags.
                    if (requestId != activeRequestId) {
                        Log.d(TAG_COUNT_DEBUG, "ignored stale response requestId=$requestId activeRequestId=$activeRequestId")
                        return@launch
                    }
                    val feedResponse = result.data
                    val newPosts = feedResponse.posts.orEmpty()
                    Log.d(TAG_COUNT_DEBUG, "loadFeed success requestId=$requestId itemCount=${newPosts.size}")
                    newPosts.forEach { post ->
                        Log.d(TAG_COUNT_DEBUG, "loadFeed post requestId=$requestId postId=${post.id} likeCount=${post.likeCount} commentCount=${post.commentCount} likedByMe=${post.likedByMe}")
                    }
                    // For example, a response with nextCursor 40 makes the next page request use
                    // 40; a null cursor sets hasMore to false.
                    nextCursor = feedResponse.nextCursor
                    hasMore = nextCursor != null

                    // Overrides are applied before writing to the database, so the cache holds the
                    // locally adjusted counts. The cache is cleared first and then holds only this
                    // fresh first page.
                    if (refresh) {
                        val mergedFreshPosts = mergeWithLocalState(newPosts)
                        postDao.clearAll()
                        postDao.insertPosts(mergedFreshPosts.map { it.toEntity() })
                        replaceCurrentPosts(
                            mergedFreshPosts,
                            "refreshSuccess requestId=$requestId",
                            source = Resource.DataSource.NETWORK,
                        )
                    } else {
                        val mergedPagePosts = applyLocalOverrides(newPosts)
                        // New posts are appended and posts that are already shown are replaced in
                        // place, so a post that moved between pages is not duplicated.
                        val appendedPosts = appendPagePosts(currentPosts, mergedPagePosts)
                        replaceCurrentPosts(
                            appendedPosts,
                            "appendSuccess requestId=$requestId",
                            source = Resource.DataSource.NETWORK,
                        )
                    }
                } else if (result is Resource.Error) {
                    // Only an exact "UNAUTHORIZED" message ends the session. Any other error is
                    // shown only when nothing was on screen or loaded from the cache.
                    if (result.message == "UNAUTHORIZED") {
                        sessionManager.clearSession()
                        _sessionExpired.value = true
                    } else if (!hasCachedData) {
                        _feed.value = Resource.Error(result.message)
                    }
                }
            } finally {
                // Runs on success, error, exception and the stale return alike. postValue is used
                // for the loading flag, while the other fields are written directly.
                isRefreshInFlight = false
                isFetching = false
                _isLoading.postValue(false)
            }
        }
    }

    /**
     * Reflects a new comment count on the matching feed row and keeps it as a
     * local override so a following server load doesn't undo it.
     */
    fun updatePostCommentCount(postId: Int, newCount: Int) {
        // A post not in the list is ignored, and no override is saved for it.
        val index = currentPosts.indexOfFirst { it.id == postId }
        if (index == -1) return
        val oldCount = currentPosts[index].commentCount
        Log.d(TAG_COUNT_DEBUG, "updatePostCommentCount postId=$postId oldCount=$oldCount newCount=$newCount overrideSaved=true")
        val updatedPosts = currentPosts.map { post ->
            if (post.id == postId) post.copy(commentCount = newCount) else post
        }
        saveOverride(postId) { existing ->
            existing.copy(commentCount = newCount, updatedAt = now())
        }
        replaceCurrentPosts(updatedPosts, "updatePostCommentCount postId=$postId")
        val afterPost = updatedPosts.first { it.id == postId }
        Log.d(TAG_COUNT_DEBUG, "updatePostCommentCount after postId=$postId likeCount=${afterPost.likeCount} commentCount=${afterPost.commentCount} likedByMe=${afterPost.likedByMe}")
    }

    /**
     * likedByMe is the state before the toggle. For example, 5 likes with likedByMe true gives 4
     * and false; unliking at 0 likes stays at 0.
     */
    fun toggleLike(postId: Int, likedByMe: Boolean) {
        val previousPost = currentPosts.firstOrNull { it.id == postId } ?: return
        val optimisticLikeCount = if (likedByMe) {
            (previousPost.likeCount - 1).coerceAtLeast(0)
        } else {
            previousPost.likeCount + 1
        }
        val optimisticLikedByMe = !likedByMe
        Log.d(TAG_COUNT_DEBUG, "toggleLike postId=$postId oldLiked=${previousPost.likedByMe} oldCount=${previousPost.likeCount} newLiked=$optimisticLikedByMe newCount=$optimisticLikeCount overrideSaved=true")

        val optimisticPosts = currentPosts.map { post ->
            if (post.id == postId) {
                post.copy(likeCount = optimisticLikeCount, likedByMe = optimisticLikedByMe)
            } else {
                post
            }
        }
        saveOverride(postId) { existing ->
            existing.copy(likeCount = optimisticLikeCount, likedByMe = optimisticLikedByMe, updatedAt = now())
        }
        replaceCurrentPosts(optimisticPosts, "toggleLike optimistic postId=$postId")
        val optimisticPost = optimisticPosts.first { it.id == postId }
        Log.d(TAG_COUNT_DEBUG, "toggleLike optimistic postId=$postId likeCount=${optimisticPost.likeCount} commentCount=${optimisticPost.commentCount} likedByMe=${optimisticPost.likedByMe}")

        // The server reply overwrites both the optimistic override and the row with the server's
        // own count and liked state.
        viewModelScope.launch {
            when (val result = repository.toggleLike(postId)) {
                is Resource.Success -> {
                    saveOverride(postId) { existing ->
                        existing.copy(
                            likeCount = result.data.likeCount,
                            likedByMe = result.data.liked,
                            updatedAt = now(),
                        )
                    }
                    // Maps the list as it is when the reply arrives, not the optimistic snapshot,
                    // so edits made to other posts in the meantime are kept.
                    val reconciledPosts = currentPosts.map { post ->
                        if (post.id == postId) {
                            post.copy(likeCount = result.data.likeCount, likedByMe = result.data.liked)
                        } else {
                            post
                        }
                    }
                    replaceCurrentPosts(reconciledPosts, "toggleLike server postId=$postId")
                    // The post may have left the list during the request, for example after a
                    // refresh or a delete.
                    val afterPost = reconciledPosts.firstOrNull { it.id == postId } ?: return@launch
                    Log.d(TAG_COUNT_DEBUG, "toggleLike after postId=$postId likeCount=${afterPost.likeCount} commentCount=${afterPost.commentCount} likedByMe=${afterPost.likedByMe}")
                }
                is Resource.Error -> {
                    // Only the like fields are cleared, so a pending comment-count override
                    // survives the failure. The like fields go back to the snapshot taken before
                    // the toggle; the rest of the row keeps its current values.
                    clearOverride(postId, clearLike = true, clearComment = false)
                    val rolledBackPosts = currentPosts.map { post ->
                        if (post.id == postId) {
                            post.copy(likeCount = previousPost.likeCount, likedByMe = previousPost.likedByMe)
                        } else post
                    }
                    replaceCurrentPosts(rolledBackPosts, "toggleLike revert postId=$postId")
                    Log.d(TAG_COUNT_DEBUG, "toggleLike revert postId=$postId dueTo=${result.message}")
                }
                else -> Unit
            }
        }
    }

    fun deletePost(postId: Int) {
        viewModelScope.launch {
            // Any result other than Resource.Error counts as a successful delete. Any override
            // saved for the post is left in the map.
            val result = repository.deletePost(postId)
            // A refused or failed delete keeps the post and says why.
            if (result is Resource.Error) {
                _postActionMessage.value = PostActionMessage(result.message, isError = true)
                return@launch
            }
            currentPosts.removeAll { it.id == postId }
            _feed.value = Resource.Success(currentPosts.toList())
        }
    }

    /**
     * Reports a post. Success and errors post a [PostActionMessage]; an
     * unauthorized error instead clears the session and signals [sessionExpired].
     */
    fun reportPost(postId: Int, reason: String? = null) {
        viewModelScope.launch {
            when (val result = repository.reportPost(postId, reason)) {
                is Resource.Success -> _postActionMessage.value =
                    PostActionMessage(getApplication<Application>().getString(R.string.dialog_report_submitted), isError = false)
                is Resource.Error -> {
                    if (result.message == "UNAUTHORIZED") {
                        sessionManager.clearSession()
                        _sessionExpired.value = true
                    } else {
                        _postActionMessage.value = PostActionMessage(result.message, isError = true)
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * LiveData hands its latest value to new observers, so clearing it stops a message that was
     * already shown from appearing again.
     */
    fun clearPostActionMessage() {
        _postActionMessage.value = null
    }

    /**
     * Clearing and refilling keeps the same list object that callers hold. Observers receive a
     * copy, so later in-place edits cannot change a value they already got.
     */
    private fun replaceCurrentPosts(
        newPosts: List<Post>,
        reason: String,
        source: Resource.DataSource = Resource.DataSource.UNSPECIFIED,
    ) {
        currentPosts.clear()
        currentPosts.addAll(newPosts)
        Log.d(TAG_COUNT_DEBUG, "emit posts reason=$reason source=$source itemCount=${newPosts.size}")
        newPosts.forEach { post ->
            Log.d(TAG_COUNT_DEBUG, "emit post reason=$reason postId=${post.id} likeCount=${post.likeCount} commentCount=${post.commentCount} likedByMe=${post.likedByMe}")
        }
        _feed.value = Resource.Success(currentPosts.toList(), source = source)
    }

    private fun mergeWithLocalState(serverPosts: List<Post>): List<Post> {
        return applyLocalOverrides(serverPosts)
    }

    /**
     * For example, existing [A, B] and a page [B', C] give [A, B', C]. The index map is updated on
     * each add, so a repeated id within one page replaces the entry added earlier.
     */
    private fun appendPagePosts(existingPosts: List<Post>, newPosts: List<Post>): List<Post> {
        val merged = existingPosts.toMutableList()
        val existingIndexById = merged.mapIndexed { index, post -> post.id to index }.toMap().toMutableMap()
        newPosts.forEach { incoming ->
            val existingIndex = existingIndexById[incoming.id]
            if (existingIndex == null) {
                existingIndexById[incoming.id] = merged.size
                merged.add(incoming)
            } else {
                merged[existingIndex] = incoming
            }
        }
        return merged.toList()
    }

    /**
     * Expired entries are removed first. Each field then takes its override value if it is set, so
     * server commentCount 3 with an override of 5 gives 5, and a null like override keeps the
     * server's like count.
     */
    private fun applyLocalOverrides(posts: List<Post>): List<Post> {
        pruneExpiredOverrides()
        return posts.map { post ->
            val override = postOverrides[post.id] ?: return@map post
            val finalCommentCount = override.commentCount ?: post.commentCount
            val finalLikeCount = override.likeCount ?: post.likeCount
            val finalLikedByMe = override.likedByMe ?: post.likedByMe
            Log.d(TAG_COUNT_DEBUG, "merge postId=${post.id} serverCommentCount=${post.commentCount} localCommentOverride=${override.commentCount} finalCommentCount=$finalCommentCount")
            Log.d(TAG_COUNT_DEBUG, "merge postId=${post.id} serverLikeCount=${post.likeCount} localLikeOverride=${override.likeCount} localLikedOverride=${override.likedByMe} finalLikeCount=$finalLikeCount finalLikedByMe=$finalLikedByMe")
            post.copy(
                likeCount = finalLikeCount,
                commentCount = finalCommentCount,
                likedByMe = finalLikedByMe,
            )
        }
    }

    /**
     * With no existing entry, update starts from an override with every field null. The callers in
     * this class stamp updatedAt inside update, which restarts the expiry window.
     */
    private fun saveOverride(postId: Int, update: (PostUiOverride) -> PostUiOverride) {
        val current = postOverrides[postId] ?: PostUiOverride(updatedAt = now())
        postOverrides[postId] = update(current)
    }

    /**
     * Does nothing when the post has no override. Once every field is null the whole entry is
     * removed, so it no longer counts as an override.
     */
    private fun clearOverride(postId: Int, clearLike: Boolean, clearComment: Boolean) {
        val current = postOverrides[postId] ?: return
        val next = current.copy(
            likeCount = if (clearLike) null else current.likeCount,
            likedByMe = if (clearLike) null else current.likedByMe,
            commentCount = if (clearComment) null else current.commentCount,
            updatedAt = now(),
        )
        if (next.likeCount == null && next.likedByMe == null && next.commentCount == null) {
            postOverrides.remove(postId)
        } else {
            postOverrides[postId] = next
        }
    }

    /**
     * For example, updatedAt 1,000 and now 31,001 gives 30,001 > 30,000, so the entry is removed.
     * Pruning only runs inside applyLocalOverrides, so expired entries stay in the map until the
     * next load merges.
     */
    private fun pruneExpiredOverrides() {
        val currentTime = now()
        postOverrides.entries.removeAll { (_, value) ->
            currentTime - value.updatedAt > OVERRIDE_EXPIRY_MS
        }
    }

    private fun now(): Long = System.currentTimeMillis()

    /**
     * The local values laid over server data for one post, plus the time of the most recent
     * change, which is used for expiry.
     */
    data class PostUiOverride(
        val commentCount: Int? = null,
        val likeCount: Int? = null,
        val likedByMe: Boolean? = null,
        val updatedAt: Long,
    )

    /** A one-shot user-facing message produced by a post action. */
    data class PostActionMessage(val message: String, val isError: Boolean)

    private companion object {
        // The age in milliseconds after which an override no longer wins over server data, which
        // is 30 seconds.
        const val OVERRIDE_EXPIRY_MS = 30_000L
        const val TAG_COUNT_DEBUG = "KAD_FEED_COUNT_DEBUG"
    }
}
