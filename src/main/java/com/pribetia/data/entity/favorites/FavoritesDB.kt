package com.pribetia.data.entity.favorites

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pribetia.data.domain.SoundDomain

// Columns title and link; equal when the sounds are, whatever the id.
@Entity(tableName = "favorite_table")
data class FavoritesDB(@Embedded val soundDomain: SoundDomain) {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
