/*
 * Wraps the remote calls behind one post's detail view (loading the post and its comments, adding,
 * liking and deleting comments, and liking the post) and turns each HTTP response or thrown
 * exception into a Resource.Success or Resource.Error carrying a message. The methods share no
 * state beyond the api reference, so they can be called in any order. Only getPost, getComments
 * and createComment map 401 and 403 to the literal "UNAUTHORIZED". The like and delete calls
 * report only the body's error or a fixed message.
 */
package com.telrevel.kad.data.repository

import com.telrevel.kad.data.api.AddCommentRequest
import com.telrevel.kad.data.api.DeleteCommentRequest
import com.telrevel.kad.data.api.LikeRequest
import com.telrevel.kad.data.api.LikeResponse
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.model.Comment
import com.telrevel.kad.data.model.Post
import com.telrevel.kad.utils.Resource

import java.net.UnknownHostException

class CommentsRepository {

    /**
     * Read once at construction and shared by every method below.
     */
    private val api = RetrofitClient.api

    suspend fun getPost(postId: Int): Resource<Post> {
        return try {
            val response = api.getSinglePost(postId)
            if (response.isSuccessful) {
                // A 2xx reply still ends as Error when the body is missing, success is false or
                // post is null. The server's own error text is preferred when present.
                response.body()?.let { body ->
                    if (body.success && body.post != null) Resource.Success(body.post)
                    else Resource.Error(body.error ?: "Post not found.")
                } ?: Resource.Error("Post not found.")
            } else {
                when (response.code()) {
                    401, 403 -> Resource.Error("UNAUTHORIZED")
                    else -> Resource.Error("Server error (${response.code()}).")
                }
            }
        } catch (e: UnknownHostException) {
            // This clause must stay above the generic Exception clause, which would otherwise
            // catch host lookup failures first.
            Resource.Error("No internet connection.")
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Failed to load post.")
        }
    }

    suspend fun togglePostLike(postId: Int): Resource<LikeResponse> {
        return try {
            val response = api.toggleLike(LikeRequest(targetId = postId, targetType = "post"))
            // Requiring success == true guarantees body() is non-null when the next line reads it.
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(response.body()!!)
            } else {
                // For non-2xx replies Retrofit leaves body() null, so the fixed message is used
                // and status codes are not told apart.
                Resource.Error(response.body()?.error ?: "Failed to like post.")
            }
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error.")
        }
    }

    suspend fun getComments(postId: Int): Resource<List<Comment>> {
        return try {
            val response = api.getComments(postId)
            if (response.isSuccessful) {
                // takeIf discards a body whose success is false, so the elvis branch handles both
                // a null body and a failed one. A null comments list becomes an empty Success.
                response.body()?.takeIf { it.success }?.let { body ->
                    Resource.Success(body.comments ?: emptyList())
                } ?: Resource.Error(response.body()?.error ?: "Failed to load comments.")
            } else {
                when (response.code()) {
                    401, 403 -> Resource.Error("UNAUTHORIZED")
                    else -> Resource.Error("Server error (${response.code()}).")
                }
            }
        } catch (e: UnknownHostException) {
            Resource.Error("No internet connection.")
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Failed to load comments.")
        }
    }

    suspend fun createComment(
        postId: Int,
        content: String,
        parentId: String?
    ): Resource<Comment> {
        return try {
            val response = api.addComment(
                AddCommentRequest(postId = postId, content = content, parentCommentId = parentId)
            )
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.success) {
                    // The server may succeed without echoing the comment; fall back to a local one.
                    Resource.Success(body.comment ?: Comment(content = content))
                } else {
                    Resource.Error(body?.error ?: "Failed to post comment.")
                }
            } else {
                when (response.code()) {
                    401, 403 -> Resource.Error("UNAUTHORIZED")
                    else -> Resource.Error("Server error (${response.code()}).")
                }
            }
        } catch (e: Exception) {
            // There is no UnknownHostException clause here, so offline failures surface the
            // exception's own message.
            Resource.Error(e.message ?: "Failed to post comment.")
        }
    }

    /**
     * Same flow as togglePostLike, differing only in targetType and the fallback text.
     */
    suspend fun toggleCommentLike(commentId: Int): Resource<LikeResponse> {
        return try {
            val response = api.toggleLike(LikeRequest(targetId = commentId, targetType = "comment"))
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(response.body()!!)
            } else {
                Resource.Error(response.body()?.error ?: "Failed to like comment.")
            }
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error.")
        }
    }

    suspend fun deleteComment(commentId: Int): Resource<Unit> {
        return try {
            val response = api.deleteComment(DeleteCommentRequest(commentId))
            // A 401 here yields the body's error or the fixed message below, never "UNAUTHORIZED".
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.body()?.error ?: "Failed to delete comment.")
            }
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Failed to delete comment.")
        }
    }

}
