@file:JvmName("MentionsExt")

package com.telrevel.kad.utils

/** Extension form of [normalizeMentionUsername], for callers that use it on a String. */
fun String.normalizeMentionUsername(): String = normalizeMentionUsername(this)
