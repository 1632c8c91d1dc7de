/*
 * Keeps every table in memory as a map keyed by ids from per-table counters. Each counter starts
 * at 1, so a TreeMap yields its rows oldest first and lastOrNull is the newest message. None of
 * these collections is synchronized, so callers must hold the Store's monitor, as KadBackend does
 * around each route and inspection helper. The visibility rules rest on blocked, which checks both
 * directions, so visiblePost, visibleComments and notify hide or drop rows across a block either
 * way. The JSON views read likes, comments and uploads live, so counts and URLs reflect the state
 * at the moment of the call.
 */
package stubs

// In-memory state of the backend stand-in (see KadBackend.kt): the rows, the shared rules
// (blocks, mentions, notifications, pushes, uploads) and the JSON shapes the app parses.

import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.TreeMap

internal class MemberRow(
    val id: Int, var username: String, var email: String, var password: String,
    var gender: String, var yearOfBirth: Int, var avatarId: Int?,
    var bio: String? = null, var fcmToken: String? = null,
)
internal class UploadRow(val id: Int, var ownerId: Int, val bytes: ByteArray, val contentType: String, val ext: String)
internal class VideoRow(val uploadId: Int, val thumbId: Int?, val duration: Int, val width: Int, val height: Int)
internal class PostRow(
    val id: Int, val authorId: Int, val content: String, val type: String,
    val imageIds: List<Int>, val video: VideoRow?, val createdAt: LocalDateTime = now(),
)
/** parentId is the top-level comment of a reply; replyToId the member whose comment was answered. */
internal class CommentRow(
    val id: Int, val postId: Int, val authorId: Int, val content: String,
    val parentId: Int?, val replyToId: Int?, val createdAt: LocalDateTime = now(),
)
internal class NoticeRow(
    val id: Int, val recipientId: Int, val type: String, val actorId: Int, val postId: Int?, val commentId: Int?,
    var isRead: Boolean = false, val createdAt: LocalDateTime = now(),
)
internal class ConversationRow(val id: Int, val memberA: Int, val memberB: Int) {
    fun has(member: Int) = member == memberA || member == memberB
    fun other(member: Int) = if (member == memberA) memberB else memberA
}
internal class MessageRow(
    val id: Int, val conversationId: Int, val senderId: Int, val content: String?, val type: String,
    var isRead: Boolean = false, val createdAt: LocalDateTime = now(),
)

internal fun now(): LocalDateTime = LocalDateTime.now().withNano(0)
private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
internal fun LocalDateTime.fmt(): String = format(TIME)

internal const val MESSAGE_LIMIT = 10
internal const val REQUEST_LIMIT = 2
/** Message types that count toward the message limit. */
internal val CHAT_TYPES = setOf("text", "image")

internal class Store {
    var baseUrl = ""
    private val random = SecureRandom()
    private val sequences = HashMap<String, Int>()
    fun nextId(table: String): Int = sequences.merge(table, 1) { a, b -> a + b }!!

    val members = LinkedHashMap<Int, MemberRow>()
    val tokens = HashMap<String, Int>()
    val uploads = HashMap<Int, UploadRow>()
    val posts = TreeMap<Int, PostRow>()
    val comments = TreeMap<Int, CommentRow>()
    val postLikes = HashMap<Int, MutableSet<Int>>()      // post id -> member ids
    val commentLikes = HashMap<Int, MutableSet<Int>>()   // comment id -> member ids
    val notices = TreeMap<Int, NoticeRow>()
    val conversations = TreeMap<Int, ConversationRow>()
    val messages = TreeMap<Int, MessageRow>()
    val blocks = HashSet<Pair<Int, Int>>()               // blocker to blocked
    val userReports = HashMap<Pair<Int, Int>, String>()  // (reporter, reported) -> reason
    val postReports = HashMap<Pair<Int, Int>, String>()  // (reporter, post) -> reason
    val pushes = ArrayList<Pair<Int, Map<String, String>>>() // recipient -> FCM data message

    // ── Members and sessions ────────────────────────────────────────────────
    fun memberByName(name: String) = members.values.firstOrNull { it.username.equals(name.trim(), ignoreCase = true) }
    fun memberByEmail(email: String) = members.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
    fun member(id: Int): MemberRow = members[id] ?: throw ApiError(404, "User not found.")

    fun issueToken(memberId: Int): String {
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        tokens[token] = memberId
        return token
    }

    fun blocked(a: Int, b: Int) = (a to b) in blocks || (b to a) in blocks

    // ── Uploads ─────────────────────────────────────────────────────────────
    fun url(uploadId: Int?): String? = uploadId?.let(uploads::get)?.let { "${baseUrl}uploads/${it.id}.${it.ext}" }

    /** Stores a file part of the given kind ("image" or "video"); the type comes from the bytes first. */
    fun storeUpload(ownerId: Int, part: FilePart, kind: String): UploadRow {
        if (part.bytes.isEmpty()) refuse("The $kind file is empty.")
        val maxBytes = if (kind == "video") 100 shl 20 else 10 shl 20
        if (part.bytes.size > maxBytes) refuse("The $kind file is too large.")
        val ext = part.fileName.substringAfterLast('.', "").lowercase()
        val type = sniff(part.bytes)
            ?: part.contentType?.substringBefore(';')?.trim()?.lowercase()?.takeIf { '*' !in it && '/' in it }
            ?: EXT_TYPES[ext]
            ?: "application/octet-stream"
        if (!type.startsWith("$kind/")) refuse("Only ${kind}s can be uploaded here.")
        val row = UploadRow(nextId("upload"), ownerId, part.bytes, type,
            TYPE_EXTS[type] ?: ext.takeIf { it.matches(Regex("[a-z0-9]{1,5}")) } ?: "bin")
        uploads[row.id] = row
        return row
    }

    private fun sniff(b: ByteArray): String? {
        fun at(i: Int, s: String) = b.size >= i + s.length && String(b, i, s.length, Charsets.ISO_8859_1) == s
        return when {
            b.size > 2 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte() && b[2] == 0xFF.toByte() -> "image/jpeg"
            at(0, "\u0089PNG") -> "image/png"
            at(0, "GIF8") -> "image/gif"
            at(0, "RIFF") && at(8, "WEBP") -> "image/webp"
            at(4, "ftypqt") -> "video/quicktime"
            at(4, "ftyp3g") -> "video/3gpp"
            at(4, "ftyphei") || at(4, "ftypmif1") -> "image/heic"
            at(4, "ftyp") -> "video/mp4"
            at(0, "\u001AE\u00DF\u00A3") -> "video/webm"
            else -> null
        }
    }

    // ── Mentions, notifications, pushes ─────────────────────────────────────
    /** Members named as `@username` in text (usernames may hold inner spaces: the longest name wins). */
    fun mentionedIn(text: String): Set<Int> {
        val found = LinkedHashSet<Int>()
        val byLength = members.values.sortedByDescending { it.username.length }
        var at = text.indexOf('@')
        while (at >= 0) {
            if (at == 0 || !text[at - 1].isLetterOrDigit()) {
                // The app writes a name's inner spaces as no-break spaces, so the mention stays one token.
                val rest = text.substring(at + 1).replace('\u00A0', ' ')
                byLength.firstOrNull { m ->
                    rest.startsWith(m.username, ignoreCase = true) &&
                        rest.getOrNull(m.username.length).let { it == null || !(it.isLetterOrDigit() || it == '_') }
                }?.let { found += it.id }
            }
            at = text.indexOf('@', at + 1)
        }
        return found
    }

    /** Raises a notification (never for oneself nor across a block) and the push the FCM host would deliver. */
    fun notify(recipientId: Int, actorId: Int, type: String, postId: Int?, commentId: Int?) {
        if (recipientId == actorId || blocked(recipientId, actorId) || recipientId !in members) return
        val n = NoticeRow(nextId("notification"), recipientId, type, actorId, postId, commentId)
        notices[n.id] = n
        push(recipientId, "New ${type.replaceFirstChar(Char::uppercase)}", noticeMessage(n), type,
            "post_id" to postId, "comment_id" to commentId, "actor_id" to actorId)
    }

    // Only appends the data message to pushes, where the inspection helpers read it, and nothing
    // is sent anywhere. A recipient with no FCM token, or a blank one, gets no entry, and ids that
    // are null are left out of the map.
    fun push(recipientId: Int, title: String, body: String, type: String, vararg ids: Pair<String, Int?>) {
        if (members[recipientId]?.fcmToken.isNullOrBlank()) return
        val data = linkedMapOf("title" to title, "body" to body, "type" to type)
        ids.forEach { (k, v) -> if (v != null) data[k] = v.toString() }
        pushes += recipientId to data
    }

    private fun noticeMessage(n: NoticeRow): String {
        val actor = members[n.actorId]?.username ?: "Someone"
        return when (n.type) {
            "like" -> "$actor liked your post"
            "comment" -> "$actor commented on your post"
            "reply" -> "$actor replied to your comment"
            "mention" -> "$actor mentioned you in a " + if (n.commentId != null) "comment" else "post"
            else -> "$actor interacted with you"
        }
    }

    // ── Posts and comments ──────────────────────────────────────────────────
    /** A post the viewer may see: unknown posts and posts across a block are "not found". */
    fun visiblePost(viewer: Int, postId: Int): PostRow =
        posts[postId]?.takeUnless { blocked(viewer, it.authorId) } ?: throw ApiError(404, "Post not found.")

    fun visibleComments(viewer: Int, postId: Int): List<CommentRow> =
        comments.values.filter { it.postId == postId && !blocked(viewer, it.authorId) }

    /** Deletes comments with their likes and notifications. */
    fun removeComments(ids: Collection<Int>) {
        val gone = ids.toSet()
        gone.forEach { comments.remove(it); commentLikes.remove(it) }
        notices.values.removeIf { it.commentId in gone }
    }

    fun messagesOf(conversationId: Int) = messages.values.filter { it.conversationId == conversationId }

    // ── JSON views ──────────────────────────────────────────────────────────
    fun chatterJson(m: MemberRow): Map<String, Any?> {
        val own = posts.values.filter { it.authorId == m.id }
        return linkedMapOf(
            "id" to m.id, "username" to m.username, "bio" to m.bio, "avatar" to url(m.avatarId),
            "post_count" to own.size,
            "like_count" to own.sumOf { postLikes[it.id]?.size ?: 0 },
            "comment_count" to comments.values.count { it.authorId == m.id },
        )
    }

    fun postJson(p: PostRow, viewer: Int): Map<String, Any?> {
        val author = members.getValue(p.authorId)
        val visible = visibleComments(viewer, p.id)
        val images = p.imageIds.mapIndexed { i, id ->
            linkedMapOf("post_id" to p.id.toString(), "thumb_path" to url(id), "full_path" to url(id), "sort_order" to i.toString())
        }
        val video = p.video?.let { v ->
            linkedMapOf(
                "post_id" to p.id, "video_path" to url(v.uploadId), "thumbnail_path" to url(v.thumbId),
                "thumb_path" to url(v.thumbId), "full_path" to url(v.uploadId),
                "duration_seconds" to v.duration, "width" to v.width, "height" to v.height,
                "file_size_bytes" to (uploads[v.uploadId]?.bytes?.size ?: 0).toLong(),
                "mime_type" to uploads[v.uploadId]?.contentType,
            )
        }
        return linkedMapOf(
            "id" to p.id, "content" to p.content, "post_type" to p.type,
            "username" to author.username, "avatar" to url(author.avatarId),
            "like_count" to (postLikes[p.id]?.size ?: 0), "comment_count" to visible.size,
            "liked_by_me" to (postLikes[p.id]?.contains(viewer) == true),
            "created_at" to p.createdAt.fmt(),
            "last_activity_at" to (visible.maxOfOrNull { it.createdAt }?.takeIf { it > p.createdAt } ?: p.createdAt).fmt(),
            "chatter_id" to p.authorId, "has_images" to if (images.isEmpty()) 0 else 1,
            "images" to images, "video" to video, "videos" to listOfNotNull(video),
        )
    }

    fun commentJson(c: CommentRow, viewer: Int): Map<String, Any?> {
        val author = members.getValue(c.authorId)
        return linkedMapOf(
            "id" to c.id, "post_id" to c.postId, "content" to c.content,
            "username" to author.username, "avatar" to url(author.avatarId),
            "like_count" to (commentLikes[c.id]?.size ?: 0),
            "liked_by_me" to (commentLikes[c.id]?.contains(viewer) == true),
            "created_at" to c.createdAt.fmt(), "chatter_id" to c.authorId,
            "parent_id" to c.parentId, "reply_to_username" to c.replyToId?.let { members[it]?.username },
        )
    }

    fun noticeJson(n: NoticeRow): Map<String, Any?> {
        val actor = members[n.actorId]
        return linkedMapOf(
            "id" to n.id, "type" to n.type, "post_id" to n.postId, "comment_id" to n.commentId,
            "actor_id" to n.actorId, "actor_username" to actor?.username.orEmpty(), "actor_avatar" to url(actor?.avatarId),
            "message" to noticeMessage(n), "post_preview" to n.postId?.let(posts::get)?.content?.let(::preview),
            "is_read" to if (n.isRead) 1 else 0, "created_at" to n.createdAt.fmt(),
        )
    }

    fun messageJson(m: MessageRow): Map<String, Any?> = linkedMapOf(
        "id" to m.id, "conversation_id" to m.conversationId, "sender_id" to m.senderId,
        "content" to m.content, "type" to m.type, "is_read" to m.isRead, "created_at" to m.createdAt.fmt(),
    )

    fun conversationJson(c: ConversationRow, viewer: Int): Map<String, Any?> {
        val msgs = messagesOf(c.id)
        val last = msgs.lastOrNull()
        val other = members.getValue(c.other(viewer))
        return linkedMapOf(
            "id" to c.id, "other_id" to other.id, "other_username" to other.username, "other_avatar" to url(other.avatarId),
            "last_message" to last?.let(::messagePreview), "last_message_type" to last?.type,
            "last_message_at" to last?.createdAt?.fmt(), "last_sender_id" to last?.senderId,
            "my_message_count" to msgs.count { it.senderId == viewer && it.type in CHAT_TYPES },
            "their_message_count" to msgs.count { it.senderId != viewer && it.type in CHAT_TYPES },
            "my_request_count" to msgs.count { it.senderId == viewer && it.type == "number_request" },
            "unread_count" to msgs.count { it.senderId != viewer && !it.isRead },
        )
    }

    fun messagePreview(m: MessageRow): String = when (m.type) {
        "image" -> "Photo"
        "number_request" -> "Asked for a phone number"
        "number_share" -> "Shared a phone number"
        else -> m.content.orEmpty()
    }

    private fun preview(text: String): String? =
        text.replace(Regex("\\s+"), " ").trim().let { if (it.length > 80) it.take(77) + "..." else it }.ifEmpty { null }

    companion object {
        val EXT_TYPES = mapOf(
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
            "webp" to "image/webp", "heic" to "image/heic", "mp4" to "video/mp4", "m4v" to "video/mp4",
            "mov" to "video/quicktime", "3gp" to "video/3gpp", "webm" to "video/webm", "mkv" to "video/x-matroska",
        )
        val TYPE_EXTS = mapOf(
            "image/jpeg" to "jpg", "image/png" to "png", "image/gif" to "gif", "image/webp" to "webp",
            "image/heic" to "heic", "video/mp4" to "mp4", "video/quicktime" to "mov", "video/3gpp" to "3gp",
            "video/webm" to "webm", "video/x-matroska" to "mkv",
        )
    }
}
