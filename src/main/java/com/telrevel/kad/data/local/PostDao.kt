/*
 * Room queries over cached_posts: they read rows newest-first by cachedAt as a live Flow or a
 * one-shot list, insert rows that replace any with a matching id, and wipe all rows.
 */
package com.telrevel.kad.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PostDao {

    /**
     * Room re-emits the list each time the table changes.
     */
    @Query("SELECT * FROM cached_posts ORDER BY cachedAt DESC")
    fun getAllPosts(): Flow<List<PostEntity>>

    @Query("SELECT * FROM cached_posts ORDER BY cachedAt DESC")
    suspend fun getCachedPosts(): List<PostEntity>

    /** Returns the epoch-millis timestamp of the most recently cached post, or null if empty. */
    @Query("SELECT MAX(cachedAt) FROM cached_posts")
    suspend fun getLastCacheTime(): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPosts(posts: List<PostEntity>)

    @Query("DELETE FROM cached_posts")
    suspend fun clearAll()
}
