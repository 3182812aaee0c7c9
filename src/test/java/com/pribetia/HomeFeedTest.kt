/*
 * Checks the home feed end to end against the site. The first country page appears under its
 * "Home" header with ads placed among the sounds, and scrolling to the end appends the next page.
 * A site that does not answer shows the error layout until retry succeeds, and a failed next page
 * shows a toast and a retry button. Two further tests cover the repository's scraping and
 * blacklist directly, and stepping back a page in the view model.
 */
package com.pribetia

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pribetia.core.helpers.Resource
import com.pribetia.data.domain.SoundDomain
import com.pribetia.data.entity.home.SoundListResponse
import com.pribetia.features.home.presentation.viewmodel.FeedViewModel
import com.pribetia.features.home.repository.FeedRepository
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.get
import org.robolectric.shadows.ShadowToast
import stubs.site.SoundSite
import java.io.File

class HomeFeedTest : AppTest() {

    /**
     * Pads to two digits, so 1..40 gives "Sound 01" to "Sound 40".
     */
    private fun titles(range: IntRange) = range.map { "Sound %02d".format(it) }

    @Test
    fun homeListsTheCountryPageUnderItsHeaderAndScrollingAddsPagesWithAds() {
        // Only US sounds appear. The expected rows hold 19 sounds on page one and 20 on page two,
        // and "Porn clip" and the BR sound never show.
        startSite(mapOf("US" to titles(1..40) + "Porn clip", "BR" to listOf("Que isso")))
        val main = launchApp()
        val list = main.findViewById<RecyclerView>(R.id.rvHome)
        waitForRows(list)
        // The first page's ad comes at 16 only; later pages get one at 0 and 16.
        val page1 = listOf("Home") + titles(1..15) + "Ad" + titles(16..19)
        // Row 0 is the "Home" header; the ad sits after the fifteenth sound.
        assertEquals(page1, rows(list))
        assertEquals(View.VISIBLE, list.visibility)
        // The loading layout is hidden once the page has arrived.
        assertEquals(View.GONE, main.findViewById<View>(R.id.includeLayoutHomeLoading).visibility)

        // Bringing the last row into view makes the scroll listener ask for the next page; the
        // wait below lasts until the count grows.
        scrollToEnd(list)
        waitUntil { list.adapter!!.itemCount > page1.size }
        assertEquals(page1 + "Ad" + titles(20..34) + "Ad" + titles(35..39), rows(list))
    }

    @Test
    fun failingSiteShowsTheErrorLayoutAndRetryLoadsThePageOnceTheSiteAnswers() {
        startSite(mapOf("US" to titles(1..20)))
        // Stopping the site right after starting it makes the first page request fail on launch.
        SoundSite.stop()
        val main = launchApp()
        val error = main.findViewById<View>(R.id.includeLayoutHomeError)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.includeLayoutHomeLoading).visibility)

        // Serving the same titles again lets the retry button's reload succeed.
        startSite(mapOf("US" to titles(1..20)))
        main.findViewById<View>(R.id.btnErrorTryAgain).performClick()
        val list = main.findViewById<RecyclerView>(R.id.rvHome)
        waitForRows(list)
        // With no blacklisted title, page one holds all 20 sounds.
        assertEquals(listOf("Home") + titles(1..15) + "Ad" + titles(16..20), rows(list))
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun aFailedNextPageShowsItsToastAndButtonWhichLoadsItAgain() {
        // The data folder is kept so a sound can be added later; with 20 titles, asking for a next
        // page ends in the load-more error.
        val data = startSite(mapOf("US" to titles(1..20)))
        val main = launchApp()
        val list = main.findViewById<RecyclerView>(R.id.rvHome)
        waitForRows(list)

        scrollToEnd(list)
        val loadMoreError = main.findViewById<View>(R.id.includeLayoutFeedLoadingMoreError)
        waitUntil { loadMoreError.visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.load_more_items_error_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, main.findViewById<View>(R.id.includeLayoutFeedItemLoading).visibility)

        // Adding a 21st file gives the site something for the next page.
        File(data, "US/Sound 21.mp3").writeText("21")
        main.findViewById<View>(R.id.btnErrorLoadMore).performClick()
        waitUntil { list.adapter!!.itemCount > 22 }
        // Page one fills 22 rows (header, 20 sounds and one ad), so dropping 22 leaves the new
        // page: its leading ad, then Sound 21.
        assertEquals(listOf("Ad", "Sound 21"), rows(list).drop(22))
        assertEquals(View.GONE, loadMoreError.visibility)
    }

    @Test
    fun theRepositoryScrapesTitlesAndLinksAndDropsBlacklistedTitlesIgnoringCase() {
        // "SEXY sax" and "Classic" are left out of the result; the mixed case of the first shows
        // the match ignores case.
        startSite(mapOf("US" to listOf("Bruh", "SEXY sax", "Classic", "Wow")))
        val repository = get<FeedRepository>()
        assertEquals(
            listOf(
                SoundDomain("Bruh", "https://www.myinstants.com/media/sounds/US/Bruh.mp3"),
                SoundDomain("Wow", "https://www.myinstants.com/media/sounds/US/Wow.mp3"),
            ),
            repository.getSoundList("https://www.myinstants.com/index/US/?page=1")
        )

        // Two scraped rows: one whose button calls play with a path and a second argument, and one
        // whose button has no handler.
        val row = Jsoup.parse(
            "<div class='instant'><a class='instant-link'>Drum</a>" +
                "<button class='small-button' onmousedown=\"play('/media/drum.mp3', 'x')\"></button></div>" +
                "<div class='instant'><a class='instant-link'>Quiet</a><button class='small-button'></button></div>"
        ).select(".instant")
        val scraped = SoundListResponse().getElements(row)
        assertEquals("Drum", scraped[0].title)
        // The link keeps everything between play(' and the closing '), so the second argument
        // comes along.
        assertEquals("/media/drum.mp3', 'x", scraped[0].link)
        // A button without onmousedown gives a null link.
        assertNull(scraped[1].link)
        // A fresh SoundListResponse's title reads as the string "null".
        assertEquals("null", SoundListResponse().title)
    }

    @Test
    fun goingBackAPageLoadsThePageBeforeTheCurrentOne() {
        startSite(mapOf("US" to titles(1..40)))
        // The view model loads page one on its own; no call is needed before the first wait.
        val viewModel = get<FeedViewModel>()
        fun firstTitle(): String {
            waitUntil { viewModel.getSoundList.value is Resource.Success }
            return (viewModel.getSoundList.value as Resource.Success).data.first().title
        }
        assertEquals("Sound 01", firstTitle())
        viewModel.nextPage()
        // Page two starts at Sound 21, which shows 20 sounds per page.
        assertEquals("Sound 21", firstTitle())
        viewModel.backPreviousPage()
        assertEquals("Sound 01", firstTitle())
        // currentPage counts from 1, so stepping back from page two lands on 1.
        assertEquals(1, viewModel.currentPage)
    }

    private fun scrollToEnd(list: RecyclerView) {
        // Scrolling to the last adapter position is enough to trigger the paging listener.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
    }
}
