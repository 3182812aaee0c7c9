/*
 * Loads paged sound lists for the device's country, and the saved favorites, into LiveData that
 * the UI observes. The sound list is first fetched when getSoundList is first read, and the paging
 * overrides then refetch into the same LiveData using currentPage. Favorites load the same lazy
 * way through getFavoriteList, and removals report back through callbacks.
 */
package com.pribetia.features.home.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pribetia.core.base.BaseViewModel
import com.pribetia.core.helpers.PaginationHandler
import com.pribetia.core.helpers.Resource
import com.pribetia.data.domain.SoundDomain
import com.pribetia.data.entity.favorites.FavoritesDB
import com.pribetia.data.enum.Country
import com.pribetia.features.home.repository.FeedRepository
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedViewModel(private val repository: FeedRepository) : BaseViewModel(), PaginationHandler {

    private val mutableLiveDataSoundList: MutableLiveData<Resource<List<SoundDomain>>> =
        MutableLiveData()

    private val favoriteLiveDataResponse: MutableLiveData<Resource<List<FavoritesDB>>> =
        MutableLiveData()

    var isFirstItem: Boolean = true

    var currentPage: Int = 1

    var releasedLoad: Boolean = true

    /**
     * The lazy block runs only on the first read, so page 1 is fetched once, and later reads
     * return the same LiveData without fetching again.
     */
    val getSoundList: MutableLiveData<Resource<List<SoundDomain>>> by lazy {
        fetchSoundList()
        mutableLiveDataSoundList
    }

    val getFavoriteList: MutableLiveData<Resource<List<FavoritesDB>>> by lazy {
        getFavorites()
        favoriteLiveDataResponse
    }

    // The "countrycode" segment is replaced with the device's supported country code
    private val urlWithCodeCountry: String
        get() = "https://www.myinstants.com/index/countrycode/?page=".replace("countrycode", countryCode)

    /**
     * The page number is appended after the query's page parameter, so page 3 gives a URL ending
     * in page=3.
     */
    private fun fetchSoundList(page: Int = 1) {
        viewModelScope.launch {
            loading(mutableLiveDataSoundList)
            try {
                withContext(Dispatchers.IO) {
                    success(mutableLiveDataSoundList, repository.getSoundList(urlWithCodeCountry + page))
                }
            } catch (e: Exception) {
                // Any exception from the repository call is reported through the same LiveData
                // that loading() was given.
                error(mutableLiveDataSoundList, e)
            }
        }
    }

    fun insertSoundIntoFavorites(item: SoundDomain) {
        repository.insert(item)
    }

    fun removeSoundFromFavorites(item: SoundDomain, success: () -> Unit, error: () -> Unit) {
        viewModelScope.launch {
            try {
                // success() runs inside the try, so an exception thrown by the callback itself
                // also leads to error().
                withContext(Job() + Dispatchers.Main) {
                    repository.removeSoundFromFavoritesDB(item)
                    success()
                }
            } catch (e: Exception) {
                error()
            }
        }
    }

    private val countryCode: String
        get() {
            val country = Locale.getDefault().country
            // The locale's country is kept only if it equals the name of a Country entry; any
            // other value falls back to US.
            for (supportedCountry in Country.values()) {
                if (supportedCountry.name == country) {
                    return country
                }
            }
            return Country.US.name
        }

    private fun getFavorites() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    success(
                        favoriteLiveDataResponse,
                        repository.getFavoriteList()
                    )
                }
            }catch (e:Exception){
                // On failure the exception is only printed, and favoriteLiveDataResponse keeps
                // whatever value it already had.
                e.printStackTrace()
            }
        }
    }

    override fun nextPage() {
        // currentPage is incremented before the fetch, so from page 1 this loads page 2.
        currentPage++
        fetchSoundList(currentPage)
        releasedLoad = false
    }

    override fun backPreviousPage() {
        // The pre-decrement runs before the call, so from page 3 this fetches page 2, and
        // currentPage stays at 2.
        fetchSoundList(--currentPage)
    }

    override fun refreshViewModel() {
        fetchSoundList(currentPage)
    }
}
