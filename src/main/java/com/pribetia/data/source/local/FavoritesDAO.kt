/*
 * Room access object for favorite_table: inserts or deletes one FavoritesDB row, deletes every row
 * with a given title, and reads all rows. Insert and getFavorites block; the deletes suspend.
 */
package com.pribetia.data.source.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.pribetia.data.entity.favorites.FavoritesDB

@Dao
interface FavoritesDAO {

    @Insert
    fun insert(favoriteDB: FavoritesDB)

    @Delete
    suspend fun delete(favoriteSound: FavoritesDB)

    @Query("DELETE FROM favorite_table WHERE title = (:title)")
    suspend fun deleteByTitle(title: String)

    @Query("SELECT * FROM favorite_table")
    fun getFavorites(): List<FavoritesDB>

}
