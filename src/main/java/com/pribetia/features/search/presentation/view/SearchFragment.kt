/*
 * Shows search results in a paginated list with ads mixed in, and loads favorites for the adapter.
 * Submitting a query of two or more characters resets the page to 1, clears the adapter and starts
 * a fetch. Scrolling calls nextPage, gated by viewModel.releasedLoad, which showSuccess sets. Each
 * successful page is appended to soundList, which the adapter shares. The isFirstItem flag links
 * query submission, ad placement and error display.
 */
package com.pribetia.features.search.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.pribetia.AudioAdapter
import com.pribetia.R
import com.pribetia.core.GlobalMediaPlayer
import com.pribetia.core.base.BaseFragment
import com.pribetia.core.helpers.PaginationScroll
import com.pribetia.core.helpers.observeResource
import com.pribetia.data.domain.AdMobDomain
import com.pribetia.data.domain.SoundDomain
import com.pribetia.features.search.presentation.viewmodel.SearchViewModel

import kotlinx.android.synthetic.main.fragment_search.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel

// As FeedFragment, the type rides in the arguments for re-creation.
class SearchFragment() : Fragment(), BaseFragment {

    constructor(type: String) : this() {
        arguments = Bundle().apply { putString("type", type) }
    }

    /**
     * Read from the arguments on each access; the !! fails if the no-argument constructor was used
     * without setting a type.
     */
    private val type: String get() = requireArguments().getString("type")!!

    /**
     * Built on first use with references to the two lists below, so items added to them later show
     * after notifyDataSetChanged.
     */
    private val audioAdapter: AudioAdapter by lazy {
        AudioAdapter(soundList, favoritesList, type)
    }

    internal val viewModel : SearchViewModel by viewModel()
    private var isFirstItem = true

    private val soundList: MutableList<Any> =
        ArrayList()

    private val favoritesList: MutableList<Any> = ArrayList()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Both observers are registered before the list and search view are wired.
        loadFavorites()
        loadData()
        initUI()
        super.onActivityCreated(savedInstanceState)
    }

    private fun initUI() {
        handleRecyclerView()
        handleSearch()
    }

    private fun handleSearch() {
        view!!.searchViewContainer.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // One-character queries start no search, but focus is still cleared.
                if(query.length > 1) {
                    // Resets the flag so the first page of the new search gets no ad at the top,
                    // and showError can show its layout.
                    isFirstItem = true
                    fetchSearchQuery(query)
                }
                view!!.searchViewContainer.clearFocus()
                return false
            }
        })
    }

    private fun handleRecyclerView() {
        view!!.rvFeedSearch.apply {
            audioAdapter.setHasStableIds(true)
            adapter = audioAdapter
            val linearLayoutManager = LinearLayoutManager(context)
            layoutManager = linearLayoutManager
            addOnScrollListener(object : PaginationScroll(linearLayoutManager) {
                override fun hideMoreItems() {

                }
                override fun loadMoreItems() {
                    viewModel.nextPage()
                }

                override fun isLoading(): Boolean {
                    // releasedLoad is set true in showSuccess.
                    return viewModel.releasedLoad
                }


            })
        }
    }

    private fun fetchSearchQuery(query: String) {
        viewModel.currentPage = 1
        audioAdapter.clearList()
        viewModel.fetchSearch(query)
    }


    private fun loadData() {
        observeResource(
            viewModel.getLiveDataSoundList,
            viewLifecycleOwner,
            onSuccess = {
                populate(it)
                if(it.isEmpty()) {
                    showEmptyLayout()
                } else {
                    showSuccess()
                }
            },
            onError = {
                showError()
            },
            onLoading = { showLoading() })
    }

    private fun loadFavorites() {
        observeResource(
            viewModel.getFavoriteList,
            viewLifecycleOwner,
            onSuccess = {
                favoritesList.addAll(it)
            },
            onError = { },
            onLoading = {})
    }

    // Interleaves an ad every [frequency] items; the top of a fresh search gets none.
    private fun populateSoundListWithAds(
        listSoundDomain: List<SoundDomain>,
        frequency: Int
    ): MutableList<Any> {
        val newList = ArrayList<Any>()
        newList.addAll(listSoundDomain)
        // Example with frequency 16 and 20 items on a later page: pos 0 inserts an ad at index 0,
        // and pos 16 inserts one at index 16, which lands before item 15 because of the earlier
        // shift. On a fresh search pos 0 is skipped, so the only ad sits before item 16. An empty
        // page leaves the flag unchanged.
        for (pos in listSoundDomain.indices) {
            if (pos % frequency == 0 && !isFirstItem) {
                newList.add(pos, AdMobDomain())
            }
            // The flag clears on the first item handled, so only position 0 of a fresh search is
            // spared.
            if(isFirstItem) {
                isFirstItem = false
            }
        }
        return newList
    }

    private fun populate(listSoundDomain: List<SoundDomain>) {
        val list = populateSoundListWithAds(listSoundDomain, 16)
        soundList.addAll(list)
        audioAdapter.notifyDataSetChanged()
    }

    private fun clearList() {
        soundList.clear()
    }

    override fun showSuccess() {
        view!!.includeLayoutSearchError.visibility = View.GONE
        viewModel.releasedLoad = true
    }

    private fun showEmptyLayout() {
        view!!.tvSearchNotFound.visibility = View.VISIBLE
    }

    override fun showLoading() {
        view!!.includeLayoutSearchError.visibility = View.GONE
        view!!.tvSearchNotFound.visibility = View.GONE
    }

    override fun showError() {
        // The error layout appears only if no non-empty page has been added since the last query
        // was submitted.
        if(isFirstItem) {
            view!!.includeLayoutSearchError.visibility = View.VISIBLE
        }
    }

    override fun onDetach() {
        // Stops the shared global player so audio does not keep playing after the fragment
        // detaches.
        GlobalMediaPlayer.mediaPlayer.stop()
        super.onDetach()
    }

}
