package com.telrevel.kad.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * With exportSchema false, no schema file is written; any version bump relies on the destructive
 * fallback below.
 */
@Database(
    entities = [PostEntity::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class KadDatabase : RoomDatabase() {

    abstract fun postDao(): PostDao

    companion object {
        @Volatile private var INSTANCE: KadDatabase? = null

        fun getInstance(context: Context): KadDatabase {
            return INSTANCE ?: synchronized(this) {
                // The application context keeps the singleton from holding an Activity. A second
                // caller that waited on the lock takes the instance the first one built.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    KadDatabase::class.java,
                    "kad_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
