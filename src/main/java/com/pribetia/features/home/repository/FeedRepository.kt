/*
 * Fetches sound lists through the soup API service, drops blacklisted titles and maps what is left
 * to domain objects, and reads and writes favorites through the DAO. Each favorites operation
 * works differently: reading is a plain blocking call, inserting is handed to an AsyncTask, and
 * removing is a suspend call keyed by title.
 */
package com.pribetia.features.home.repository

import android.os.AsyncTask

import com.pribetia.data.domain.SoundDomain
import com.pribetia.data.entity.favorites.FavoritesDB
import com.pribetia.data.entity.home.SoundListResponse
import com.pribetia.data.source.local.FavoritesDAO
import com.pribetia.data.source.local.InappropriateContentBlackList
import com.pribetia.data.source.remote.ApiServiceSoup
import com.pribetia.features.home.model.mapper.HomeMapper

class FeedRepository(
    private val apiServiceSoup: ApiServiceSoup,
    private val favoritesDAO: FavoritesDAO
) {

    fun getSoundList(url:String): List<SoundDomain> {
        // The parsed response is a mutable list, so the blacklist filter can edit it in place
        // before it is mapped.
        val listResponse = SoundListResponse().getElements(apiServiceSoup.getSounds(url))
         val soundListFiltered = filterInappropriateContent(listResponse)
        return HomeMapper.transformEntityToDomain(soundListFiltered)
    }

    fun getFavoriteList(): List<FavoritesDB> {
        return favoritesDAO.getFavorites()
    }

    /**
     * Returns before the row is written, so a favorites read made straight after may not include
     * it yet.
     */
    fun insert(soundDomain: SoundDomain) {
        val soundDB = FavoritesDB(soundDomain)
        InsertFavoriteAsyncTask(
            favoritesDAO
        )
            .execute(soundDB)
    }

    suspend fun removeSoundFromFavoritesDB(item: SoundDomain) {
        // Matching is by title alone, not by any other field of the sound.
        favoritesDAO.deleteByTitle(item.title)
    }

    // Drops every sound whose title contains a blacklisted term (case-insensitive).
    private fun filterInappropriateContent(listHomeResponse: MutableList<SoundListResponse>): MutableList<SoundListResponse> {
        // removeAll changes the caller's list, and the same instance is returned.
        listHomeResponse.removeAll {
            InappropriateContentBlackList.blackList.any {
                blacklistedTerm ->
                it.title.contains(blacklistedTerm, true)
            }
        }
        return listHomeResponse
    }

    private class InsertFavoriteAsyncTask(val favoritesDAO: FavoritesDAO) :
        AsyncTask<FavoritesDB, Unit, Unit>() {
        override fun doInBackground(vararg favoritesDB: FavoritesDB?) {
            // Only the first vararg element is inserted; insert always passes exactly one.
            favoritesDAO.insert(favoritesDB[0]!!)
        }
    }

}
