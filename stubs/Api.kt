package stubs

// The endpoints of the backend stand-in (see KadBackend.kt), one handler per KadApi route.
// Every handler runs under the store's lock and answers a JSON object; refusals throw ApiError.

internal typealias Endpoint = (ApiRequest) -> Map<String, Any?>

internal class Api(private val s: Store) {

    val routes: Map<String, Endpoint> = mapOf(
        "GET api/auth/check_username.php" to ::checkUsername,
        "POST api/auth/register.php" to ::register,
        "POST api/auth/login.php" to ::login,
        "POST api/auth/logout.php" to ::logout,
        "GET api/auth/me.php" to { r -> ok("chatter" to s.chatterJson(r.me())) },
        "POST api/auth/complete_profile.php" to ::completeProfile,
        "POST api/auth/update_fcm_token.php" to ::updateFcmToken,
        "POST api/auth/update_profile.php" to ::updateProfile,
        "GET api/posts/feed.php" to ::feed,
        "POST api/posts/create.php" to { r -> if (r.isMultipart) createVideoPost(r) else createPost(r) },
        "GET api/posts/single.php" to { r -> val me = r.me(); ok("post" to s.postJson(s.visiblePost(me.id, r.reqInt("post_id")), me.id)) },
        "POST api/posts/delete.php" to ::deletePost,
        "POST api/posts/report_post.php" to ::reportPost,
        "GET api/chatters/profile.php" to ::profile,
        "GET api/chatters/search.php" to ::search,
        "GET api/comments/list.php" to ::comments,
        "POST api/comments/add.php" to ::addComment,
        "POST api/comments/delete.php" to ::deleteComment,
        "POST api/likes/toggle.php" to ::toggleLike,
        "POST api/media/upload.php" to ::upload,
        "GET api/notifications/list.php" to ::notifications,
        "POST api/notifications/mark_read.php" to ::markNotificationsRead,
        "GET api/inbox/conversations.php" to ::conversations,
        "GET api/inbox/messages.php" to ::messages,
        "POST api/inbox/start.php" to ::startConversation,
        "POST api/inbox/send.php" to ::send,
        "POST api/inbox/request_number.php" to ::requestNumber,
        "POST api/inbox/share_number.php" to ::shareNumber,
        "POST api/inbox/mark_read.php" to ::markInboxRead,
        "GET api/users/report_user.php" to { r -> val me = r.me(); ok("already_reported" to ((me.id to r.reqInt("reported_id")) in s.userReports)) },
        "POST api/users/report_user.php" to ::reportUser,
        "GET api/blocks/list.php" to { r -> val me = r.me(); ok("users" to s.blocks.filter { it.first == me.id }.map { s.chatterJson(s.member(it.second)) }) },
        "GET api/blocks/status.php" to ::blockStatus,
        "POST api/blocks/block.php" to ::block,
        "POST api/blocks/unblock.php" to { r -> val me = r.me(); s.blocks.remove(me.id to s.member(r.reqInt("blocked_id")).id); ok("message" to "Unblocked") },
    )

    private fun ok(vararg pairs: Pair<String, Any?>): Map<String, Any?> = linkedMapOf("success" to true, *pairs)

    private fun ApiRequest.me(): MemberRow =
        bearer?.let(s.tokens::get)?.let(s.members::get) ?: throw ApiError(401, "Unauthorized")

    // ── Validation shared by register, check_username, update_profile, complete_profile ──
    private fun usernameProblem(name: String): String? = when {
        name.length !in 3..30 -> "Username must be between 3 and 30 characters"
        Regex("\\s{2,}").containsMatchIn(name) -> "Username cannot have consecutive spaces"
        Regex("""[<>{}\[\]\\/|;:'"?=&%$#@!*]""").containsMatchIn(name) -> "Username contains invalid characters"
        else -> null
    }

    private fun checkNewUsername(name: String, self: MemberRow? = null) {
        usernameProblem(name)?.let { refuse(it) }
        if (s.memberByName(name).let { it != null && it !== self }) refuse("Username is already taken")
    }

    private fun checkNewEmail(email: String, self: MemberRow? = null) {
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) refuse("Enter a valid email address")
        if (s.memberByEmail(email).let { it != null && it !== self }) refuse("Email is already registered")
    }

    private fun checkPassword(password: String) {
        if (password.length < 6) refuse("Password must be at least 6 characters")
    }

    private fun gender(r: ApiRequest): String =
        r.str("gender")?.trim()?.lowercase()?.takeIf { it in setOf("male", "female", "other") }
            ?: refuse("Please fill in all required fields: gender must be male, female or other")

    private fun yearOfBirth(r: ApiRequest): Int {
        val latest = now().year - 18
        return r.str("year_of_birth")?.trim()?.toIntOrNull()?.takeIf { it in 1950..latest }
            ?: refuse("Please fill in all required fields: year of birth must be between 1950 and $latest")
    }

    // ── Auth ────────────────────────────────────────────────────────────────
    private fun checkUsername(r: ApiRequest): Map<String, Any?> {
        val name = r.str("username")?.trim().orEmpty()
        usernameProblem(name)?.let { return linkedMapOf("success" to false, "available" to false, "message" to it, "error" to it) }
        val free = s.memberByName(name) == null
        return ok("available" to free, "message" to if (free) "Username is available" else "Username is already taken")
    }

    private fun register(r: ApiRequest): Map<String, Any?> {
        val username = r.str("username")?.trim().orEmpty()
        val email = r.str("email")?.trim().orEmpty()
        val password = r.str("password").orEmpty()
        checkNewUsername(username)
        checkNewEmail(email)
        checkPassword(password)
        val gender = gender(r)
        val year = yearOfBirth(r)
        val avatar = s.storeUpload(0, r.files["avatar"] ?: refuse("Profile picture is required"), "image")
        val m = MemberRow(s.nextId("member"), username, email, password, gender, year, avatar.id)
        avatar.ownerId = m.id
        s.members[m.id] = m
        return ok("token" to s.issueToken(m.id), "chatter" to s.chatterJson(m), "message" to "Account created")
    }

    private fun login(r: ApiRequest): Map<String, Any?> {
        val identifier = r.str("identifier")?.trim().orEmpty()
        val password = r.str("password").orEmpty()
        if (identifier.isEmpty() || password.isEmpty()) refuse("Identifier and password are required", 400)
        val m = s.memberByName(identifier) ?: s.memberByEmail(identifier) ?: throw ApiError(404, "Account not found")
        if (m.password != password) throw ApiError(401, "Incorrect password")
        return ok("token" to s.issueToken(m.id), "chatter" to s.chatterJson(m))
    }

    /** Revokes the token and forgets the device's FCM token, so a logged-out device gets no pushes. */
    private fun logout(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        s.tokens.remove(r.bearer)
        me.fcmToken = null
        return ok("message" to "Logged out")
    }

    private fun completeProfile(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val gender = gender(r)
        val year = yearOfBirth(r)
        val part = r.files["avatar"]
        if (part == null && me.avatarId == null) refuse("Profile picture is required")
        val avatar = part?.let { s.storeUpload(me.id, it, "image") }
        me.gender = gender
        me.yearOfBirth = year
        if (avatar != null) me.avatarId = avatar.id
        return ok("chatter" to s.chatterJson(me), "message" to "Profile completed")
    }

    private fun updateFcmToken(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val token = r.str("fcm_token")?.trim().orEmpty().ifEmpty { refuse("fcm_token is required") }
        // A device token belongs to whoever signed in on that device last.
        s.members.values.filter { it.fcmToken == token }.forEach { it.fcmToken = null }
        me.fcmToken = token
        return ok("message" to "Token saved")
    }

    private fun updateProfile(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        if (r.str("current_password") != me.password) refuse("Current password is incorrect")
        val username = r.str("username")?.trim().orEmpty()
        val email = r.str("email")?.trim().orEmpty()
        val password = r.str("password").orEmpty()
        if (username.isNotEmpty()) checkNewUsername(username, self = me)
        if (email.isNotEmpty()) checkNewEmail(email, self = me)
        if (password.isNotEmpty()) checkPassword(password)
        val avatar = r.files["avatar"]?.let { s.storeUpload(me.id, it, "image") }
        if (username.isNotEmpty()) me.username = username
        if (email.isNotEmpty()) me.email = email
        if (password.isNotEmpty()) me.password = password
        if (avatar != null) me.avatarId = avatar.id
        return ok("chatter" to s.chatterJson(me), "message" to "Profile updated")
    }

    // ── Posts ───────────────────────────────────────────────────────────────
    private fun feed(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val limit = (r.int("limit") ?: 20).coerceIn(1, 50)
        val cursor = r.int("cursor")
        val rest = s.posts.descendingMap().values.filter { (cursor == null || it.id < cursor) && !s.blocked(me.id, it.authorId) }
        val page = rest.take(limit)
        return ok("posts" to page.map { s.postJson(it, me.id) }, "next_cursor" to if (rest.size > limit) page.last().id else null)
    }

    private fun postContent(r: ApiRequest): String =
        r.str("content")?.trim().orEmpty().also { if (it.length > 700) refuse("Posts can be up to 700 characters.") }

    private fun createPost(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val content = postContent(r)
        val type = r.str("post_type") ?: "text"
        val ids = r.intList("image_ids").distinct()
        when {
            type !in setOf("text", "image") -> refuse("post_type must be text or image; videos are sent as multipart.")
            ids.size > 4 -> refuse("A post can have at most 4 images.")
            type == "image" && ids.isEmpty() -> refuse("An image post needs at least one image.")
            type == "text" && ids.isNotEmpty() -> refuse("A text post cannot carry images.")
            content.isEmpty() && ids.isEmpty() -> refuse("Post cannot be empty.")
        }
        ids.forEach { id ->
            val u = s.uploads[id]
            if (u == null || u.ownerId != me.id || !u.contentType.startsWith("image/")) refuse("Image $id is not one of your uploads.")
        }
        return publish(PostRow(s.nextId("post"), me.id, content, type, ids, null))
    }

    private fun createVideoPost(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        if ((r.str("post_type") ?: "video") != "video") refuse("Multipart posts must be videos.")
        val content = postContent(r)
        val video = s.storeUpload(me.id, r.files["video"] ?: refuse("A video file is required."), "video")
        val thumb = r.files["thumbnail"]?.let { s.storeUpload(me.id, it, "image") }
        fun dim(name: String) = (r.int(name) ?: 0).coerceAtLeast(0)
        val v = VideoRow(video.id, thumb?.id, dim("duration_seconds"), dim("width"), dim("height"))
        return publish(PostRow(s.nextId("post"), me.id, content, "video", emptyList(), v))
    }

    private fun publish(p: PostRow): Map<String, Any?> {
        s.posts[p.id] = p
        s.mentionedIn(p.content).forEach { s.notify(it, p.authorId, "mention", p.id, null) }
        return ok("post" to s.postJson(p, p.authorId))
    }

    private fun deletePost(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val p = s.posts[r.reqInt("post_id")] ?: throw ApiError(404, "Post not found.")
        if (p.authorId != me.id) refuse("You can only delete your own posts.", 403)
        s.removeComments(s.comments.values.filter { it.postId == p.id }.map { it.id })
        s.posts.remove(p.id)
        s.postLikes.remove(p.id)
        s.notices.values.removeIf { it.postId == p.id }
        return ok("message" to "Post deleted")
    }

    private fun reportPost(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val p = s.posts[r.reqInt("post_id")] ?: throw ApiError(404, "Post not found.")
        if (p.authorId == me.id) refuse("You cannot report your own post.")
        if ((me.id to p.id) in s.postReports) refuse("You have already reported this post.")
        s.postReports[me.id to p.id] = r.str("reason")?.trim().orEmpty()
        return ok("message" to "Report submitted")
    }

    // ── Members ─────────────────────────────────────────────────────────────
    private fun profile(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val target = s.member(r.reqInt("chatter_id"))
        if ((target.id to me.id) in s.blocks) refuse("User unavailable", 403)
        return ok("chatter" to s.chatterJson(target))
    }

    /** Usernames containing q, names starting with q first; never the caller nor anyone across a block. */
    private fun search(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val q = r.str("q")?.trim()?.removePrefix("@").orEmpty()
        val found = s.members.values
            .filter { it.id != me.id && !s.blocked(me.id, it.id) && it.username.contains(q, ignoreCase = true) }
            .sortedWith(compareBy({ !it.username.startsWith(q, ignoreCase = true) }, { it.username.lowercase() }))
            .take(20)
        return ok("chatters" to found.map(s::chatterJson))
    }

    private fun blockStatus(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val target = s.member(r.reqInt("target_id"))
        return ok("blocked_by_me" to ((me.id to target.id) in s.blocks), "has_blocked_me" to ((target.id to me.id) in s.blocks))
    }

    private fun block(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val target = s.member(r.reqInt("blocked_id"))
        if (target.id == me.id) refuse("You cannot block yourself.")
        s.blocks += me.id to target.id
        return ok("message" to "Blocked")
    }

    private fun reportUser(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val target = s.member(r.reqInt("reported_id"))
        if (target.id == me.id) refuse("You cannot report yourself.")
        if ((me.id to target.id) in s.userReports) refuse("You have already reported this member.")
        s.userReports[me.id to target.id] = r.str("reason")?.trim().orEmpty()
        return ok("message" to "Report submitted")
    }

    // ── Comments and likes ──────────────────────────────────────────────────
    private fun comments(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val post = s.visiblePost(me.id, r.reqInt("post_id"))
        val page = (r.int("page") ?: 1).coerceAtLeast(1)
        val list = s.visibleComments(me.id, post.id).drop((page - 1) * 100).take(100)
        return ok("comments" to list.map { s.commentJson(it, me.id) })
    }

    private fun addComment(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val post = s.visiblePost(me.id, r.reqInt("post_id"))
        val content = r.str("content")?.trim().orEmpty()
        if (content.isEmpty()) refuse("Comment cannot be empty.")
        if (content.length > 1000) refuse("Comments can be up to 1000 characters.")
        val parentRef = r.str("parent_comment_id")?.trim()?.takeUnless { it.isEmpty() || it == "null" || it == "0" }
        val parent = parentRef?.let { ref ->
            val id = ref.toIntOrNull() ?: refuse("parent_comment_id must be a number", 400)
            s.comments[id]?.takeIf { it.postId == post.id } ?: throw ApiError(404, "Comment not found.")
        }
        if (parent != null && s.blocked(me.id, parent.authorId)) refuse("You cannot reply to this comment.")
        val c = CommentRow(s.nextId("comment"), post.id, me.id, content, parent?.let { it.parentId ?: it.id }, parent?.authorId)
        s.comments[c.id] = c
        // One notification per member and action: reply, then comment, then mention.
        val told = mutableSetOf(me.id)
        if (parent != null && told.add(parent.authorId)) s.notify(parent.authorId, me.id, "reply", post.id, c.id)
        if (told.add(post.authorId)) s.notify(post.authorId, me.id, "comment", post.id, c.id)
        s.mentionedIn(content).filter(told::add).forEach { s.notify(it, me.id, "mention", post.id, c.id) }
        return ok("comment" to s.commentJson(c, me.id), "comment_count" to s.visibleComments(me.id, post.id).size)
    }

    /** Deletes one's own comment together with its replies. */
    private fun deleteComment(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val c = s.comments[r.reqInt("comment_id")] ?: throw ApiError(404, "Comment not found.")
        if (c.authorId != me.id) refuse("You can only delete your own comments.", 403)
        s.removeComments(listOf(c.id) + s.comments.values.filter { it.parentId == c.id }.map { it.id })
        return ok("message" to "Comment deleted", "comment_count" to s.visibleComments(me.id, c.postId).size)
    }

    private fun toggleLike(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val id = r.reqInt("target_id")
        val likers = when (r.str("target_type")) {
            "post" -> s.postLikes.getOrPut(s.visiblePost(me.id, id).id) { mutableSetOf() }
            "comment" -> {
                val c = s.comments[id]?.takeUnless { s.blocked(me.id, it.authorId) } ?: throw ApiError(404, "Comment not found.")
                s.visiblePost(me.id, c.postId)
                s.commentLikes.getOrPut(c.id) { mutableSetOf() }
            }
            else -> refuse("target_type must be post or comment", 400)
        }
        val liked = likers.add(me.id) || !likers.remove(me.id)
        if (r.str("target_type") == "post") {
            val post = s.posts.getValue(id)
            if (liked) s.notify(post.authorId, me.id, "like", post.id, null)
            else s.notices.values.removeIf { it.type == "like" && it.actorId == me.id && it.postId == post.id }
        }
        return ok("liked" to liked, "like_count" to likers.size)
    }

    private fun upload(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val u = s.storeUpload(me.id, r.files["image"] ?: refuse("An image file part named image is required."), "image")
        return ok("image_id" to u.id, "thumb" to s.url(u.id), "full" to s.url(u.id))
    }

    // ── Notifications ───────────────────────────────────────────────────────
    private fun myNotices(me: MemberRow) =
        s.notices.descendingMap().values.filter { it.recipientId == me.id && !s.blocked(me.id, it.actorId) }

    private fun notifications(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val page = (r.int("page") ?: 1).coerceAtLeast(1)
        val all = myNotices(me)
        return ok(
            "notifications" to all.drop((page - 1) * 20).take(20).map(s::noticeJson),
            "unread_count" to all.count { !it.isRead },
        )
    }

    private fun markNotificationsRead(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val one = r.int("notification_id")
        when {
            r.int("mark_all") == 1 -> myNotices(me).forEach { it.isRead = true }
            one != null -> s.notices[one]?.takeIf { it.recipientId == me.id }?.let { it.isRead = true }
                ?: throw ApiError(404, "Notification not found.")
            else -> refuse("Send mark_all=1 or a notification_id.", 400)
        }
        return ok("unread_count" to myNotices(me).count { !it.isRead })
    }

    // ── Inbox ───────────────────────────────────────────────────────────────
    private fun conversationOf(me: MemberRow, r: ApiRequest): ConversationRow =
        s.conversations[r.reqInt("conversation_id")]?.takeIf { it.has(me.id) } ?: throw ApiError(404, "Conversation not found.")

    private fun checkNotBlocked(me: MemberRow, otherId: Int) {
        if (s.blocked(me.id, otherId)) refuse("You can't message this member.")
    }

    /** Conversations with at least one message, newest activity first. */
    private fun conversations(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val list = s.conversations.values.filter { it.has(me.id) }
            .mapNotNull { c -> s.messagesOf(c.id).lastOrNull()?.let { c to it.id } }
            .sortedByDescending { it.second }
            .map { s.conversationJson(it.first, me.id) }
        return ok("conversations" to list)
    }

    private fun messages(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val c = conversationOf(me, r)
        val page = (r.int("page") ?: 1).coerceAtLeast(1)
        val msgs = s.messagesOf(c.id)
        msgs.filter { it.senderId != me.id }.forEach { it.isRead = true }
        val other = s.members.getValue(c.other(me.id))
        return ok(
            "messages" to msgs.drop((page - 1) * 50).take(50).map(s::messageJson),
            "my_message_count" to msgs.count { it.senderId == me.id && it.type in CHAT_TYPES },
            "my_request_count" to msgs.count { it.senderId == me.id && it.type == "number_request" },
            "partner_request_count" to msgs.count { it.senderId != me.id && it.type == "number_request" },
            "has_shared_number" to msgs.any { it.senderId == me.id && it.type == "number_share" },
            "message_limit" to MESSAGE_LIMIT, "request_limit" to REQUEST_LIMIT,
            "other_id" to other.id, "other_username" to other.username, "other_avatar" to s.url(other.avatarId),
        )
    }

    private fun startConversation(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val other = s.member(r.reqInt("chatter_id"))
        if (other.id == me.id) refuse("You can't message yourself.")
        checkNotBlocked(me, other.id)
        s.conversations.values.firstOrNull { it.has(me.id) && it.has(other.id) }
            ?.let { return ok("conversation_id" to it.id, "existed" to true) }
        val c = ConversationRow(s.nextId("conversation"), me.id, other.id)
        s.conversations[c.id] = c
        return ok("conversation_id" to c.id, "existed" to false)
    }

    private fun post(me: MemberRow, c: ConversationRow, type: String, content: String?): Map<String, Any?> {
        val m = MessageRow(s.nextId("message"), c.id, me.id, content, type)
        s.messages[m.id] = m
        s.push(c.other(me.id), me.username, s.messagePreview(m), "inbox", "conversation_id" to c.id, "actor_id" to me.id)
        return ok("message" to s.messageJson(m))
    }

    private fun send(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val c = conversationOf(me, r)
        checkNotBlocked(me, c.other(me.id))
        val type = r.str("type") ?: "text"
        val content = r.str("content")?.trim().orEmpty()
        when {
            type !in CHAT_TYPES -> refuse("type must be text or image.")
            content.isEmpty() -> refuse("Message cannot be empty.")
            content.length > 1000 -> refuse("Messages can be up to 1000 characters.")
            type == "image" && !content.startsWith("http") -> refuse("An image message carries the uploaded image's URL.")
        }
        if (s.messagesOf(c.id).count { it.senderId == me.id && it.type in CHAT_TYPES } >= MESSAGE_LIMIT)
            refuse("You have reached the limit of $MESSAGE_LIMIT messages in this conversation.")
        return post(me, c, type, content)
    }

    private fun requestNumber(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val c = conversationOf(me, r)
        checkNotBlocked(me, c.other(me.id))
        if (s.messagesOf(c.id).count { it.senderId == me.id && it.type == "number_request" } >= REQUEST_LIMIT)
            refuse("You can ask for a number at most $REQUEST_LIMIT times.")
        return post(me, c, "number_request", null)
    }

    private fun shareNumber(r: ApiRequest): Map<String, Any?> {
        val me = r.me()
        val c = conversationOf(me, r)
        checkNotBlocked(me, c.other(me.id))
        val phone = r.str("phone")?.trim().orEmpty()
        val msgs = s.messagesOf(c.id)
        when {
            phone.isEmpty() -> refuse("Enter a phone number.")
            !Regex("""\+?[0-9][0-9 \-]{5,18}[0-9]""").matches(phone) -> refuse("Enter a valid phone number.")
            msgs.none { it.senderId != me.id && it.type == "number_request" } -> refuse("They have not asked for your number.")
            msgs.any { it.senderId == me.id && it.type == "number_share" } -> refuse("You have already shared your number.")
        }
        return post(me, c, "number_share", phone)
    }

    /** The inbox was seen. A conversation's messages turn read only when its chat opens (messages.php),
     *  so the unread marks and the Unread tab outlive the visit. */
    private fun markInboxRead(r: ApiRequest): Map<String, Any?> {
        r.me()
        return ok("message" to "Inbox marked read")
    }
}
