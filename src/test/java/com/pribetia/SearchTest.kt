/*
 * Checks the search tab. A query shorter than two characters is ignored. A longer one lists
 * matches from every country, ignoring case, with an ad placed among them, and scrolling appends
 * the next page. No match shows the not-found text, while a site that does not answer shows the
 * error layout instead.
 */
package com.pribetia

import android.view.View
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pribetia.features.search.presentation.view.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.site.SoundSite

class SearchTest : AppTest() {

    /**
     * Twenty-two matches are more than fit on one page, so paging can be tested.
     */
    private val drums = (1..22).map { "Drum %02d".format(it) }

    private fun openSearch(): SearchFragment {
        val main = launchApp()
        main.findViewById<BottomNavigationView>(R.id.main_menu).selectedItemId = R.id.menu_search
        return main.supportFragmentManager.findFragmentByTag("search") as SearchFragment
    }

    @Test
    fun aQueryOfTwoOrMoreCharactersListsMatchesAndScrollingLoadsTheNextPage() {
        startSite(mapOf("US" to drums + "Wow", "BR" to listOf("Bom drum")))
        val fragment = openSearch()
        val search = fragment.requireView()
        val query = search.findViewById<SearchView>(R.id.searchViewContainer)
        val list = search.findViewById<RecyclerView>(R.id.rvFeedSearch)

        query.setQuery("d", true)
        // A one-character query leaves searchValue at its empty default.
        assertEquals("", fragment.viewModel.searchValue)

        // "DRUM" matches "Drum" and "drum" alike; the BR sound is listed first.
        query.setQuery("DRUM", true)
        waitForRows(list)
        // That is 20 sounds, with the ad after the fifteenth, and no header row.
        val page1 = listOf("Bom drum") + drums.take(15) + "Ad" + drums.subList(15, 19)
        assertEquals(page1, rows(list))

        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { list.adapter!!.itemCount > page1.size }
        // The next page brings an ad, then Drum 20 to Drum 22; "Wow" never matches.
        assertEquals(page1 + "Ad" + drums.drop(19), rows(list))
        assertEquals(View.GONE, search.findViewById<View>(R.id.tvSearchNotFound).visibility)
    }

    @Test
    fun noMatchShowsNotFoundAndAFailingSiteTheErrorLayout() {
        startSite(mapOf("US" to listOf("Wow")))
        val search = openSearch().requireView()
        val query = search.findViewById<SearchView>(R.id.searchViewContainer)
        val notFound = search.findViewById<View>(R.id.tvSearchNotFound)
        val error = search.findViewById<View>(R.id.includeLayoutSearchError)

        query.setQuery("zz", true)
        waitUntil { notFound.visibility == View.VISIBLE }
        // An empty result is not an error, so the error layout stays hidden.
        assertEquals(View.GONE, error.visibility)

        // With the site down, the next query fails, showing the error layout and hiding the
        // not-found text.
        SoundSite.stop()
        query.setQuery("wow", true)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals(View.GONE, notFound.visibility)
    }
}
