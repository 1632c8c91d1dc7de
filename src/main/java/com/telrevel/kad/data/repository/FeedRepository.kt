/*
 * FeedRepository wraps the shared KadApi client for loading the feed, toggling likes, deleting,
 * reporting and creating text, image and video posts. Each suspend method makes one API call,
 * checks the HTTP status and the body's success flag, and returns Resource.Success or
 * Resource.Error. Exceptions are caught and turned into Resource.Error rather than thrown. Several
 * methods return the literal message "UNAUTHORIZED" for 401 and 403, which callers can compare
 * against. The only state is the api reference.
 */
package com.telrevel.kad.data.repository

import android.util.Log

import com.telrevel.kad.data.api.CreatePostRequest
import com.telrevel.kad.data.api.DeletePostRequest
import com.telrevel.kad.data.api.FeedResponse
import com.telrevel.kad.data.api.KadApi
import com.telrevel.kad.data.api.LikeRequest
import com.telrevel.kad.data.api.LikeResponse
import com.telrevel.kad.data.api.RetrofitClient
import com.telrevel.kad.data.model.Post
import com.telrevel.kad.utils.Resource

import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class FeedRepository {

    private companion object {
        /**
         * Only getFeed writes log lines under this tag.
         */
        const val TAG = "KAD_VIDEO_DEBUG"
    }

    /**
     * Read once when the repository is built, so every call on this instance goes through the same
     * client.
     */
    private val api: KadApi = RetrofitClient.api

    // Loads one page of the feed, logging a summary of each post.
    suspend fun getFeed(cursor: Int? = null): Resource<FeedResponse> {
        return try {
            Log.d(TAG, "getFeed request cursor=$cursor")
            val response = api.getFeed(cursor)
            // A non-2xx status skips the body entirely, and the result then depends only on the
            // status code.
            if (response.isSuccessful) {
                val body = response.body()
                Log.d(
                    TAG,
                    "getFeed response success=${body?.success} code=${response.code()} postsCount=${body?.posts?.size ?: 0} nextCursor=${body?.nextCursor} error=${body?.error}"
                )
                (body?.posts.orEmpty()).forEach { post ->
                    val postType = post.postType
                    // The comparison ignores case, so "VIDEO" and "Video" also get the video
                    // summary line.
                    if (postType.equals("video", ignoreCase = true)) {
                        Log.d(
                            TAG,
                            "getFeed videoPost ${post.videoDebugSummary()}"
                        )
                    } else {
                        Log.d(
                            TAG,
                            "getFeed post postId=${post.id} postType=${postType} hasVideoObject=${post.video != null} videosSize=${post.videos.size}"
                        )
                    }
                }
                // Logging runs before this check, so posts are logged even when the body reports
                // failure. A 200 response with success=false and error "x" gives Error("x"), and
                // with no error text it gives the fallback message.
                if (body?.success == true) {
                    Resource.Success(body)
                } else {
                    Resource.Error(body?.error ?: "Failed to load feed.")
                }
            } else {
                // Auth failures produce a fixed sentinel instead of a readable message. A 500
                // gives "Server error (500)."
                if (response.code() == 401 || response.code() == 403) {
                    Resource.Error("UNAUTHORIZED")
                } else {
                    Resource.Error("Server error (${response.code()}).")
                }
            }
        } catch (e: SocketTimeoutException) {
            Resource.Error("Request timed out.")
        } catch (e: UnknownHostException) {
            Resource.Error("No internet connection.")
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Failed to load feed.")
        }
    }

    // Toggles the like state of a post.
    suspend fun toggleLike(postId: Int): Resource<LikeResponse> {
        return try {
            // The like target is always the fixed type "post".
            val response = api.toggleLike(LikeRequest(postId, "post"))
            val body = response.body()
            // Status codes are not told apart here. Retrofit's body() is null on a non-2xx
            // response, so a 401 falls back to "Failed to like post."
            if (response.isSuccessful && body?.success == true) {
                Resource.Success(body)
            } else {
                Resource.Error(body?.error ?: "Failed to like post.")
            }
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error.")
        }
    }

    /**
     * Deletes a post and returns Unit on success. The body is read again on failure to get its
     * error text.
     */
    suspend fun deletePost(postId: Int): Resource<Unit> {
        return try {
            val response = api.deletePost(DeletePostRequest(postId))
            if (response.isSuccessful && response.body()?.success == true) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.body()?.error ?: "Failed to delete post.")
            }
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error.")
        }
    }

    suspend fun reportPost(postId: Int, reason: String? = null): Resource<Unit> {
        return try {
            val response = api.reportPost(postId, reason)
            // The branches are checked in order. A success flag on a 2xx response wins first, then
            // 401/403 gives the auth sentinel, then 404, and anything else uses the body error or
            // a generic retry message.
            when {
                response.isSuccessful && response.body()?.success == true ->
                    Resource.Success(Unit)
                response.code() == 401 || response.code() == 403 ->
                    Resource.Error("UNAUTHORIZED")
                response.code() == 404 ->
                    Resource.Error("Post not found.")
                else ->
                    Resource.Error(
                        response.body()?.error
                            ?: "Could not submit report. Please try again."
                    )
            }
        } catch (e: SocketTimeoutException) {
            Resource.Error("Request timed out.")
        } catch (e: UnknownHostException) {
            Resource.Error("No internet connection.")
        } catch (e: Exception) {
            // Unlike the other methods, the exception message is not passed on, so callers always
            // see the same retry text.
            Resource.Error("Could not submit report. Please try again.")
        }
    }

    // Post type is "image" when images are attached, otherwise "text".
    suspend fun createPost(content: String, imageIds: List<Int> = emptyList()): Resource<Post> {
        return try {
            // For example, imageIds [3, 7] sends "image", and an empty list sends "text".
            val type = if (imageIds.isNotEmpty()) "image" else "text"
            val response = api.createPost(CreatePostRequest(content, imageIds, type))
            if (response.isSuccessful) {
                val body = response.body()
                val post = body?.post
                // Both the success flag and a non-null post are required. A body with success=true
                // but no post still becomes an error.
                if (body?.success == true && post != null) {
                    Resource.Success(post)
                } else {
                    Resource.Error(body?.error ?: "Failed to create post.")
                }
            } else {
                if (response.code() == 401 || response.code() == 403) {
                    Resource.Error("UNAUTHORIZED")
                } else {
                    Resource.Error("Server error (${response.code()}).")
                }
            }
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Failed to create post.")
        }
    }

    // Uploads the video and its thumbnail as multipart parts, with the metadata as plain-text fields.
    suspend fun createVideoPost(
        content: String,
        videoFile: File,
        thumbnailFile: File,
        durationSeconds: Int,
        width: Int,
        height: Int,
        fileSizeBytes: Long,
        mimeType: String,
    ): Resource<Post> {
        return try {
            // The video part is labelled with the caller's mimeType.
            val videoPart = MultipartBody.Part.createFormData(
                "video",
                videoFile.name,
                videoFile.asRequestBody(mimeType.toMediaType())
            )
            // The thumbnail is always labelled image/jpeg, whatever the file's actual format.
            val thumbnailPart = MultipartBody.Part.createFormData(
                "thumbnail",
                thumbnailFile.name,
                thumbnailFile.asRequestBody("image/jpeg".toMediaType())
            )
            // Arguments are passed by position, so their order must match the
            // KadApi.createVideoPost signature. The post type is fixed to "video". Numbers are
            // sent as decimal text, so durationSeconds 42 becomes "42".
            val response = api.createVideoPost(
                content.toRequestBody("text/plain".toMediaType()),
                "video".toRequestBody("text/plain".toMediaType()),
                videoPart,
                thumbnailPart,
                durationSeconds.toString().toRequestBody("text/plain".toMediaType()),
                width.toString().toRequestBody("text/plain".toMediaType()),
                height.toString().toRequestBody("text/plain".toMediaType()),
                fileSizeBytes.toString().toRequestBody("text/plain".toMediaType()),
                mimeType.toRequestBody("text/plain".toMediaType())
            )
            // Response handling matches createPost. The post must be present and success true, and
            // 401/403 map to "UNAUTHORIZED".
            if (response.isSuccessful) {
                val body = response.body()
                val post = body?.post
                if (body?.success == true && post != null) {
                    Resource.Success(post)
                } else {
                    Resource.Error(body?.error ?: "Failed to create video post.")
                }
            } else {
                if (response.code() == 401 || response.code() == 403) {
                    Resource.Error("UNAUTHORIZED")
                } else {
                    Resource.Error("Server error (${response.code()}).")
                }
            }
        } catch (e: Exception) {
            // File reading errors during the upload are caught here too, and their message is
            // returned when present.
            Resource.Error(e.message ?: "Failed to create video post.")
        }
    }
}
