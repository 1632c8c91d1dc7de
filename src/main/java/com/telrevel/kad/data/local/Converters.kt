/*
 * Serializes post media fields to JSON text with Gson so Room can store each one in a single
 * column, and parses them back on read. KadDatabase registers this class. A null video stays a
 * null column in both directions.
 */
package com.telrevel.kad.data.local

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrevel.kad.data.model.PostImage
import com.telrevel.kad.data.model.PostVideo

class Converters {

    private val gson = Gson()

    // ── List<PostImage> ───────────────────────────────────────────────────────
    @TypeConverter
    fun fromPostImageList(value: List<PostImage>): String = gson.toJson(value)

    @TypeConverter
    fun toPostImageList(value: String): List<PostImage> {
        // The anonymous subclass keeps the List element type that erasure drops, so Gson builds
        // PostImage objects rather than maps.
        val type = object : TypeToken<List<PostImage>>() {}.type
        // Gson returns null for empty or JSON null text, so this falls back to an empty list.
        return gson.fromJson(value, type) ?: emptyList()
    }

    // ── PostVideo? ────────────────────────────────────────────────────────────
    @TypeConverter
    fun fromPostVideo(value: PostVideo?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun toPostVideo(value: String?): PostVideo? =
        value?.let { gson.fromJson(it, PostVideo::class.java) }

    // ── List<PostVideo> ───────────────────────────────────────────────────────
    @TypeConverter
    fun fromPostVideoList(value: List<PostVideo>): String = gson.toJson(value)

    @TypeConverter
    fun toPostVideoList(value: String): List<PostVideo> {
        val type = object : TypeToken<List<PostVideo>>() {}.type
        return gson.fromJson(value, type) ?: emptyList()
    }
}
