/*
 * Supplies one Room database holding the favorites table, built on the first getInstance call and
 * cached in a volatile companion field. destroyDataBase clears that cache, so the next getInstance
 * builds a fresh database.
 */
package com.pribetia.data.source.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pribetia.data.entity.favorites.FavoritesDB

@Database(
    entities = [FavoritesDB::class],
    version = 1
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun favoritesDao(): FavoritesDAO

    companion object {

        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(AppDatabase::class) {
                // Passing the application context keeps the cached database from holding onto an
                // activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "favorite_database"
                )
                    .build()
                INSTANCE = instance
                instance
            }
        }

    }

    fun destroyDataBase() {
        INSTANCE = null
    }
}
