/*
 * Declares the app's backend HTTP calls as Retrofit suspend functions, grouped by feature from
 * account handling through feed, posts, notifications, search, direct messages, reporting and
 * blocking. Each method returns a Retrofit Response wrapper rather than the parsed body, so
 * callers must check the HTTP status and handle a null body themselves. Requests go out as a
 * JSON-converted @Body, as multipart parts when files are uploaded, or as form fields. The paths
 * are relative, so they resolve against the base URL of the Retrofit instance that builds this
 * interface.
 */
package com.telrevel.kad.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * KadApi — single interface for all backend calls.
 */
interface KadApi {

    // ═══════════════════════════════════════════════════════════════════════════
    // AUTH
    // ═══════════════════════════════════════════════════════════════════════════

    @GET("api/auth/check_username.php")
    suspend fun checkUsername(@Query("username") username: String): Response<UsernameCheckResponse>

    /**
     * Every part is non-null, so registration always uploads an avatar along with the text fields.
     * The avatar part has no name in the annotation, so its MultipartBody.Part must carry its own
     * form name and filename.
     */
    @Multipart
    @POST("api/auth/register.php")
    suspend fun registerMultipart(
        @Part("username") username: RequestBody,
        @Part("email") email: RequestBody,
        @Part("password") password: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("year_of_birth") yearOfBirth: RequestBody,
        @Part avatar: MultipartBody.Part
    ): Response<AuthResponse>

    /**
     * Returns the same AuthResponse type as registerMultipart, so both sign-in paths can share one
     * result handler.
     */
    @POST("api/auth/login.php")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>

    /**
     * Takes no arguments, so the session to end is identified only by what the HTTP client
     * attaches to the request.
     */
    @POST("api/auth/logout.php")
    suspend fun logout(): Response<LogoutResponse>

    /**
     * Shares ProfileResponse with getChatterProfile, so the caller's own profile and another
     * chatter's profile are parsed the same way.
     */
    @GET("api/auth/me.php")
    suspend fun me(): Response<ProfileResponse>

    /**
     * Gender and year of birth are sent as RequestBody text parts, so callers must wrap plain
     * values, for example a year of 1998 sent as the text part "1998".
     */
    @Multipart
    @POST("api/auth/complete_profile.php")
    suspend fun completeProfile(
        @Part("gender") gender: RequestBody,
        @Part("year_of_birth") yearOfBirth: RequestBody,
        @Part avatar: MultipartBody.Part   // always required
    ): Response<CompleteProfileResponse>

    @POST("api/auth/update_fcm_token.php")
    suspend fun updateFcmToken(@Body request: UpdateFcmTokenRequest): Response<SimpleResponse>

    @Multipart
    @POST("api/auth/update_profile.php")
    suspend fun updateProfile(
        @Part("username") username: RequestBody? = null,
        @Part("email") email: RequestBody? = null,
        @Part("password") password: RequestBody? = null,  // new password
        @Part("current_password") currentPassword: RequestBody,
        @Part avatar: MultipartBody.Part? = null
    ): Response<UpdateProfileResponse>

    // ═══════════════════════════════════════════════════════════════════════════
    // FEED
    // ═══════════════════════════════════════════════════════════════════════════

    @GET("api/posts/feed.php")
    suspend fun getFeed(
        @Query("cursor") cursor: Int? = null,
        @Query("limit")  limit:  Int = 20
    ): Response<FeedResponse>

    /**
     * Takes the chatter id as a query parameter and parses the reply into the same ProfileResponse
     * that me() uses.
     */
    @GET("api/chatters/profile.php")
    suspend fun getChatterProfile(
        @Query("chatter_id") chatterId: Int
    ): Response<ProfileResponse>

    // Comments
    @GET("api/comments/list.php")
    suspend fun getComments(
        @Query("post_id") postId: Int,
        @Query("page") page: Int = 1
    ): Response<CommentResponse>

    /**
     * Sends AddCommentRequest as a JSON body and returns AddCommentResponse.
     */
    @POST("api/comments/add.php")
    suspend fun addComment(@Body request: AddCommentRequest): Response<AddCommentResponse>

    @POST("api/comments/delete.php")
    suspend fun deleteComment(@Body request: DeleteCommentRequest): Response<SimpleResponse>

    /**
     * The parameter is named body here, while the comment calls above name theirs request; both
     * are sent as a JSON body.
     */
    @POST("api/posts/delete.php")
    suspend fun deletePost(@Body body: DeletePostRequest): Response<SimpleResponse>

    // ═══════════════════════════════════════════════════════════════════════════
    // LIKES (Unified endpoint)
    // ═══════════════════════════════════════════════════════════════════════════

    @POST("api/likes/toggle.php")
    suspend fun toggleLike(@Body request: LikeRequest): Response<LikeResponse>

    // ═══════════════════════════════════════════════════════════════════════════
    // POST CREATION
    // ═══════════════════════════════════════════════════════════════════════════

    @Multipart
    @POST("api/media/upload.php")
    suspend fun uploadImage(@Part image: MultipartBody.Part): Response<UploadResponse>

    /**
     * Posts to the same create.php path as createVideoPost but as JSON, so the server sees a
     * different content type depending on which method is called.
     */
    @POST("api/posts/create.php")
    suspend fun createPost(@Body body: CreatePostRequest): Response<CreatePostResponse>

    /**
     * The numeric metadata (duration, width, height, size) is passed as RequestBody text parts,
     * and both the video and the thumbnail part are required.
     */
    @Multipart
    @POST("api/posts/create.php")
    suspend fun createVideoPost(
        @Part("content") content: RequestBody,
        @Part("post_type") postType: RequestBody,
        @Part video: MultipartBody.Part,
        @Part thumbnail: MultipartBody.Part,
        @Part("duration_seconds") durationSeconds: RequestBody,
        @Part("width") width: RequestBody,
        @Part("height") height: RequestBody,
        @Part("file_size_bytes") fileSizeBytes: RequestBody,
        @Part("mime_type") mimeType: RequestBody
    ): Response<CreatePostResponse>

    @GET("api/posts/single.php")
    suspend fun getSinglePost(
        @Query("post_id") postId: Int
    ): Response<SinglePostResponse>

    // ═══════════════════════════════════════════════════════════════════════════
    // NOTIFICATIONS
    // ═══════════════════════════════════════════════════════════════════════════

    @GET("api/notifications/list.php")
    suspend fun getNotifications(@Query("page") page: Int = 1): Response<NotificationResponse>

    /**
     * MarkReadRequest defaults mark_all to 1, so passing MarkReadRequest() sends mark_all=1.
     */
    @POST("api/notifications/mark_read.php")
    suspend fun markRead(@Body body: MarkReadRequest): Response<SimpleResponse>

    // ═══════════════════════════════════════════════════════════════════════════
    // SEARCH
    // ═══════════════════════════════════════════════════════════════════════════

    @GET("api/chatters/search.php")
    suspend fun searchChatters(@Query("q") q: String): Response<SearchResponse>

    // ═══════════════════════════════════════════════════════════════════════════
    // DIRECT MESSAGING
    // ═══════════════════════════════════════════════════════════════════════════

    @GET("api/inbox/conversations.php")
    suspend fun getConversations(): Response<InboxResponse>

    /**
     * Messages are paged by page number, starting at 1 by default.
     */
    @GET("api/inbox/messages.php")
    suspend fun getMessages(
        @Query("conversation_id") conversationId: Int,
        @Query("page") page: Int = 1
    ): Response<ConversationResponse>

    @POST("api/inbox/send.php")
    suspend fun sendDm(@Body body: SendMessageRequest): Response<SendDmResponse>

    @POST("api/inbox/start.php")
    suspend fun startConversation(@Body body: StartConversationRequest): Response<StartConversationResponse>

    /**
     * Sends no body or conversation id.
     */
    @POST("api/inbox/mark_read.php")
    suspend fun markInboxRead(): Response<SimpleResponse>

    /**
     * Shares DmActionResponse with shareNumber, so requesting and sharing a number return the same
     * result shape.
     */
    @POST("api/inbox/request_number.php")
    suspend fun requestNumber(@Body request: RequestNumberRequest): Response<DmActionResponse>

    @POST("api/inbox/share_number.php")
    suspend fun shareNumber(@Body request: ShareNumberRequest): Response<DmActionResponse>

    // ═══════════════════════════════════════════════════════════════════════════
    // REPORTING & BLOCKING
    // ═══════════════════════════════════════════════════════════════════════════

    @FormUrlEncoded
    @POST("api/posts/report_post.php")
    suspend fun reportPost(
        @Field("post_id") postId: Int,
        @Field("reason") reason: String? = null
    ): Response<SimpleResponse>

    @FormUrlEncoded
    @POST("api/users/report_user.php")
    suspend fun reportUser(
        @Field("reported_id") reportedId: Int,
        @Field("reason") reason: String? = null
    ): Response<SimpleResponse>

    /**
     * Uses the same path as reportUser but as a GET with a query parameter, returning
     * CheckUserReportResponse instead of SimpleResponse.
     */
    @GET("api/users/report_user.php")
    suspend fun checkUserReport(@Query("reported_id") reportedId: Int): Response<CheckUserReportResponse>

    @GET("api/blocks/list.php")
    suspend fun getBlockedUsers(): Response<BlockedUsersResponse>

    @GET("api/blocks/status.php")
    suspend fun getBlockStatus(@Query("target_id") targetId: Int): Response<BlockStatusResponse>

    /**
     * Block and unblock each take their own request type, while getBlockStatus passes the target
     * as a target_id query parameter.
     */
    @POST("api/blocks/block.php")
    suspend fun blockUser(@Body request: BlockUserRequest): Response<SimpleResponse>

    @POST("api/blocks/unblock.php")
    suspend fun unblockUser(@Body request: UnblockUserRequest): Response<SimpleResponse>

    /**
     * Calls the same search endpoint as searchChatters, sending the username as q, and returns the
     * SearchResponse list rather than a single chatter.
     */
    @GET("api/chatters/search.php")
    suspend fun getChatterByUsername(@Query("q") username: String): Response<SearchResponse>
}
