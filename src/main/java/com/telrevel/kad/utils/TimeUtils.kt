package com.telrevel.kad.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /**
     * Server time "yyyy-MM-dd HH:mm:ss" as "just now", "Nm ago", "Nh ago", "Nd ago", then "MMM d"
     * from 7 days on. A string that does not parse is returned as it is.
     */
    fun relative(dateStr: String): String {
        val date = try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateStr)
        } catch (e: Exception) {
            null
        } ?: return dateStr
        val diff = (System.currentTimeMillis() - date.time) / 1000L
        return when {
            diff < 60 -> "just now"
            diff < 3600 -> "${diff / 60}m ago"
            diff < 86400 -> "${diff / 3600}h ago"
            diff < 604800 -> "${diff / 86400}d ago"
            else -> SimpleDateFormat("MMM d", Locale.US).format(Date(date.time))
        }
    }
}
