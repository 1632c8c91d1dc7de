package com.telrevel.kad.utils

import android.text.Editable

/**
 * A mention is "@" and a username. Usernames may hold single inner spaces; inside a mention they
 * are written as no-break spaces, so the mention stays one token. groupValues[1] is the name
 * without "@".
 */
val MENTION_REGEX = Regex("@([\\w.]+(?:\u00A0[\\w.]+)*)")

/**
 * The name typed after an "@" that starts a word and runs up to [cursor], or null when no mention
 * is being typed there.
 */
fun extractMentionQuery(text: String, cursor: Int): String? {
    val end = cursor.coerceIn(0, text.length)
    val at = text.lastIndexOf('@', end - 1)
    if (at < 0 || (at > 0 && !text[at - 1].isWhitespace())) return null
    val query = text.substring(at + 1, end)
    if (query.isEmpty() || query.any { it.isWhitespace() && it != '\u00A0' }) return null
    return normalizeMentionUsername(query)
}

/**
 * Replaces the mention being typed before [cursor] (or inserts one there) with "@username " and
 * returns the caret position after it. [chatterId] names the member chosen; the text carries only
 * the name.
 */
@Suppress("UNUSED_PARAMETER")
fun insertMention(editable: Editable, cursor: Int, chatterId: Int, username: String): Int {
    val end = cursor.coerceIn(0, editable.length)
    val text = editable.toString()
    val at = text.lastIndexOf('@', end - 1)
    val start = if (at >= 0 && extractMentionQuery(text, end) != null) at else end
    val mention = "@" + username.trim().replace(' ', '\u00A0') + " "
    editable.replace(start, end, mention)
    return start + mention.length
}

/** The plain username of a mention: no "@", no-break spaces back to spaces, trimmed. */
fun normalizeMentionUsername(username: String): String =
    username.trim().removePrefix("@").replace('\u00A0', ' ').trim()
