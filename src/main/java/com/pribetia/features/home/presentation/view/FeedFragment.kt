/*
 * Shows a scrolling list of sounds or favourites in one RecyclerView, chosen by the type string
 * kept in the fragment arguments. Once the activity is created, favourites are observed for every
 * type and the paged sound feed only for "home". Results are appended to two lists handed to the
 * adapter, and the adapter is then notified. Scrolling asks the view model for the next page. The
 * view model's isFirstItem and releasedLoad flags, which this fragment both reads and writes,
 * decide whether loading and error states use the full-screen layouts or the per-item ones.
 */
package com.pribetia.features.home.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pribetia.AudioAdapter
import com.pribetia.R
import com.pribetia.core.base.BaseFragment
import com.pribetia.core.helpers.PaginationScroll
import com.pribetia.core.helpers.observeResource
import com.pribetia.data.domain.AdMobDomain
import com.pribetia.data.domain.HeaderDomain
import com.pribetia.data.domain.SoundDomain
import com.pribetia.features.home.presentation.viewmodel.FeedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

// The type rides in the arguments, so the system can re-create the fragment with its no-argument
// constructor.
class FeedFragment() : Fragment(), BaseFragment {

    constructor(type: String) : this() {
        arguments = Bundle().apply { putString("type", type) }
    }

    /**
     * Throws if the fragment has no arguments or no "type" entry; only the secondary constructor
     * sets it.
     */
    private val type: String get() = requireArguments().getString("type")!!

    private val viewModel: FeedViewModel by viewModel()

    private val soundList = mutableListOf<Any>()
    private val favoritesList = mutableListOf<Any>()
    /**
     * Lazy so that reading type waits until arguments exist; the first access, in onViewCreated,
     * creates it.
     */
    private val audioAdapter: AudioAdapter by lazy {
        AudioAdapter(soundList, favoritesList, type)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both observers use viewLifecycleOwner, so they need the view to exist, which it does by
        // this callback.
        loadFavorites()
        when (type) {
            "home" -> loadData()
        }
        initUI()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        audioAdapter.notifyDataSetChanged()
    }

    private fun loadFavorites() {
        // Each success appends a header and then the result, leaving earlier entries in place;
        // errors and loading states are ignored.
        observeResource(viewModel.getFavoriteList, viewLifecycleOwner,
            onSuccess = { favoriteList ->
                favoritesList.add(createHeader())
                favoritesList.addAll(favoriteList)
                showSuccess()
            },
            onError = {
            },
            onLoading = {
            })
    }

    private fun initUI() {
        val rvSound = requireView().findViewById<RecyclerView>(R.id.rvHome)
        audioAdapter.setHasStableIds(true)
        rvSound.adapter = audioAdapter
        val linearLayoutManager = LinearLayoutManager(rvSound.context)
        rvSound.layoutManager = linearLayoutManager
        // loadMoreItems advances the view model's page, and isLoading reports releasedLoad as set
        // by showSuccess.
        rvSound.addOnScrollListener(object : PaginationScroll(linearLayoutManager) {
            override fun loadMoreItems() {
                viewModel.nextPage()
            }

            override fun isLoading(): Boolean = viewModel.releasedLoad

            override fun hideMoreItems() {
            }
        })
    }

    /**
     * Each page is appended to soundList, never replacing it.
     */
    private fun populate(listSoundDomain: List<SoundDomain>) {
        soundList.addAll(
            populateSoundListWithAds(
                listSoundDomain,
                16,
            )
        )
        audioAdapter.notifyDataSetChanged()
    }

    // Prepends the header on the first page and inserts an ad every `interval` items on later pages
    private fun populateSoundListWithAds(
        listSoundDomain: List<SoundDomain>,
        interval: Int,
    ): MutableList<Any> {
        val list = mutableListOf<Any>()
        if (viewModel.isFirstItem) {
            list.add(createHeader())
        }
        list.addAll(listSoundDomain)

        // isFirstItem is cleared inside the loop right after index 0, so on the first page the ad
        // check skips only i = 0. A first page of 20 items gives a header, then the items, with an
        // ad inserted at index 16 of the new list. A later page of 20 gets ads at 0 and 16, giving
        // 22 entries. An empty page leaves isFirstItem untouched.
        for (i in listSoundDomain.indices) {
            if (i % interval == 0 && !viewModel.isFirstItem) {
                list.add(i, AdMobDomain())
            }
            if (viewModel.isFirstItem) {
                viewModel.isFirstItem = false
            }
        }
        return list
    }

    private fun createHeader(): HeaderDomain {
        // Unknown types get an empty title, and the header's second field is empty in every case.
        val headerTitle = when (type) {
            "home" -> {
                getString(R.string.pt_header_home)
            }
            "favorite" -> {
                getString(R.string.pt_header_favoritos)
            }
            else -> ""
        }
        return HeaderDomain(headerTitle, "")
    }

    private fun loadData() {
        observeResource(viewModel.getSoundList, viewLifecycleOwner,
            onSuccess = { listSoundDomain ->
                populate(listSoundDomain)
                showSuccess()
            },
            onError = {
                showError()
            },
            onLoading = {
                showLoading()
            })
    }

    override fun showSuccess() {
        if (type == "home") {
            // For "home", nothing changes until at least one sound is stored, so a favourites
            // result arriving first leaves the loading layout in place.
            if (soundList.isNullOrEmpty()) return
            requireView().findViewById<RecyclerView>(R.id.rvHome).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.includeLayoutHomeLoading).visibility = View.GONE
            requireView().findViewById<View>(R.id.includeLayoutHomeError).visibility = View.GONE
            requireView().findViewById<View>(R.id.includeLayoutFeedItemLoading).visibility =
                View.GONE
            viewModel.releasedLoad = true
        }
        if (type == "favorite") {
            requireView().findViewById<RecyclerView>(R.id.rvHome).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.includeLayoutHomeLoading).visibility = View.GONE
            requireView().findViewById<View>(R.id.includeLayoutHomeError).visibility = View.GONE
            requireView().findViewById<View>(R.id.includeLayoutFeedItemLoading).visibility =
                View.GONE
            viewModel.releasedLoad = true
        }
    }

    override fun showLoading() {
        // While no non-empty page has been processed, loading covers the screen. After that, only
        // the footer spinner shows and any earlier load-more error is hidden.
        if (viewModel.isFirstItem) {
            requireView().findViewById<View>(R.id.includeLayoutHomeLoading).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.includeLayoutFeedItemLoading).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.includeLayoutFeedLoadingMoreError).visibility =
                View.GONE
        }
    }

    override fun showError() {
        // Both retry buttons call refreshViewModel, and setOnClickListener replaces any earlier
        // listener, so repeated errors don't stack handlers.
        if (viewModel.isFirstItem) {
            requireView().findViewById<View>(R.id.includeLayoutHomeError).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.includeLayoutHomeLoading).visibility = View.GONE
            val btnErrorTryAgain = requireView().findViewById<Button>(R.id.btnErrorTryAgain)
            btnErrorTryAgain.setOnClickListener {
                viewModel.refreshViewModel()
            }
        } else {
            requireView().findViewById<View>(R.id.includeLayoutFeedItemLoading).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.includeLayoutFeedLoadingMoreError).visibility =
                View.VISIBLE
            // Later-page failures keep the loaded items visible and add a long toast beside the
            // inline error.
            Toast.makeText(
                context,
                getString(R.string.load_more_items_error_toast),
                Toast.LENGTH_LONG
            ).show()

            val btnErrorLoadMore = requireView().findViewById<ImageButton>(R.id.btnErrorLoadMore)
            btnErrorLoadMore.setOnClickListener {
                viewModel.refreshViewModel()
            }
        }
    }
}
