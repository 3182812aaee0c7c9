/*
 * Loads paged sound search results and stored favorites into Resource-wrapped LiveData.
 * fetchSearch remembers the query so the pagination methods can request it again for the page held
 * in currentPage. Each request marks the list as loading, does its work on the IO dispatcher, then
 * posts success or error.
 */
package com.pribetia.features.search.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.pribetia.core.base.BaseViewModel
import com.pribetia.core.helpers.PaginationHandler
import com.pribetia.core.helpers.Resource
import com.pribetia.data.domain.SoundDomain
import com.pribetia.data.entity.favorites.FavoritesDB
import com.pribetia.features.home.repository.FeedRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URLEncoder

class SearchViewModel(
    private val repository: FeedRepository
) : BaseViewModel(), PaginationHandler {

    private val mutableLiveDataSoundList = MutableLiveData<Resource<List<SoundDomain>>>()
    private val favoriteLiveDataResponse = MutableLiveData<Resource<List<FavoritesDB>>>()
    val getLiveDataSoundList: MutableLiveData<Resource<List<SoundDomain>>>
        get() = mutableLiveDataSoundList

    // Favorites are loaded on first access
    val getFavoriteList: MutableLiveData<Resource<List<FavoritesDB>>> by lazy {
        getFavorites()
        favoriteLiveDataResponse
    }

    /**
     * Page last requested through the pagination methods; calling fetchSearch with an explicit
     * page does not update it.
     */
    var currentPage = 1
    var searchValue = ""
    var releasedLoad = true

    fun fetchSearch(
        searchValue: String,
        page: Int = 1
    ) {
        this.searchValue = searchValue
        viewModelScope.launch {
            loading(mutableLiveDataSoundList)
            try {
                withContext(Dispatchers.IO) {
                    // The query is form-encoded as UTF-8, so "dog bark" becomes "dog+bark".
                    val url = String.format("https://www.myinstants.com/search/?page=%s&name=%s", page, URLEncoder.encode(searchValue, "UTF-8"))
                    success(mutableLiveDataSoundList, repository.getSoundList(url))
                }
            } catch (e: Exception) {
                error(mutableLiveDataSoundList, e)
            }
        }
    }

    private fun getFavorites() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    success(favoriteLiveDataResponse, repository.getFavoriteList())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun nextPage() {
        // The prefix increment changes currentPage before the call, so from page 1 this requests
        // page 2 and leaves currentPage at 2.
        fetchSearch(searchValue, ++currentPage)
        releasedLoad = false
    }

    override fun backPreviousPage() {
        fetchSearch(searchValue, --currentPage)
    }

    override fun refreshViewModel() {
        // Requests the remembered query again at currentPage without changing it.
        fetchSearch(searchValue, currentPage)
    }

}
