/*
 * Drives favourites through the launched app. A tap on a row's heart stores the sound through
 * FavoritesDAO, the favourites tab lists it under its header, and a second tap removes it. Other
 * tests show that a stored row matches a sound by title alone and that a database failure reaches
 * the view model's error callback. Database reads go through inBackground, and asynchronous writes
 * are awaited with waitUntil.
 */
package com.pribetia

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pribetia.data.domain.HeaderDomain
import com.pribetia.data.domain.SoundDomain
import com.pribetia.data.entity.favorites.FavoritesDB
import com.pribetia.data.source.local.AppDatabase
import com.pribetia.data.source.local.FavoritesDAO
import com.pribetia.features.home.presentation.viewmodel.FeedViewModel
import com.pribetia.features.home.repository.FeedRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import kotlin.concurrent.thread

class FavouritesTest : AppTest() {

    /**
     * Matches the sound the site yields for the US title "Bruh", so stored rows can be compared
     * with it as a whole data class.
     */
    private val bruh = SoundDomain("Bruh", "https://www.myinstants.com/media/sounds/US/Bruh.mp3")

    // Room refuses the main thread.
    private fun <T> inBackground(work: () -> T): T {
        // If work throws, the thread dies without setting result, so the non-null assertion below
        // throws NullPointerException on the test thread.
        var result: T? = null
        thread { result = work() }.join()
        return result!!
    }

    private fun stored() = inBackground { get<FavoritesDAO>().getFavorites().map { it.soundDomain } }

    /**
     * Only works on a row that is laid out; a position off screen fails the non-null assertion in
     * row.
     */
    private fun heart(list: RecyclerView, position: Int): View =
        row(list, position).findViewById(R.id.btnSoundFavorite)

    @Test
    fun theHeartStoresASoundThatTheFavouritesTabListsAndRemoves() {
        startSite(mapOf("US" to listOf("Bruh", "Wow")))
        val main = launchApp()
        val home = main.findViewById<RecyclerView>(R.id.rvHome)
        waitForRows(home)
        // Position 0 is the list header, so position 1 is the site's first sound, Bruh.
        val heart = heart(home, 1)
        heart.performClick()
        // The heart activates at once on click. The database insert finishes later, hence the wait
        // below.
        assertTrue(heart.isActivated)
        waitUntil { stored().isNotEmpty() }
        assertEquals(listOf(bruh), stored())

        // Selecting the tab shows the fragment tagged "favorite", a FeedFragment that reuses the
        // rvHome id for its list.
        main.findViewById<BottomNavigationView>(R.id.main_menu).selectedItemId = R.id.menu_favorite
        val list = main.supportFragmentManager.findFragmentByTag("favorite")!!.requireView()
            .findViewById<RecyclerView>(R.id.rvHome)
        waitForRows(list)
        assertEquals(listOf("Favoritos", "Bruh"), rows(list))
        assertTrue(heart(list, 1).isActivated)

        heart(list, 1).performClick()
        // Once the row is removed, only the "Favoritos" header is left, so the count falls to 1.
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(emptyList<SoundDomain>(), stored())
    }

    @Test
    fun favouritesMatchByTitleAndTheFavouriteModeListsItsOwnRows() {
        startSite(mapOf("US" to listOf("Bruh", "Wow")))
        // Bruh is stored with a different link than the site's, before the app starts.
        inBackground { get<FavoritesDAO>().insert(FavoritesDB(SoundDomain("Bruh", "https://elsewhere/bruh.mp3"))) }
        val main = launchApp()
        val home = main.findViewById<RecyclerView>(R.id.rvHome)
        waitForRows(home)
        // bind builds a fresh holder, so it reflects the current favourite state. The heart lights
        // up for Bruh even though the stored link differs, which shows the match is by title.
        waitUntil { bind(home, 1).findViewById<View>(R.id.btnSoundFavorite).isActivated }
        assertFalse(bind(home, 2).findViewById<View>(R.id.btnSoundFavorite).isActivated)

        // Removing with the site's link still deletes the row stored under the other link.
        inBackground { runBlocking { get<FeedRepository>().removeSoundFromFavoritesDB(bruh) } }
        assertEquals(emptyList<SoundDomain>(), stored())

        // In "favorite" mode the adapter shows its second list: a header, then FavoritesDB rows.
        // After clearList, those rows still read "Favoritos" and "Bruh".
        val favorites = AudioAdapter(mutableListOf(bruh), mutableListOf(HeaderDomain("Favoritos", ""), FavoritesDB(bruh)), "favorite")
        favorites.clearList()
        // An off-screen RecyclerView only hosts the adapter so that rows can bind each position.
        assertEquals(listOf("Favoritos", "Bruh"), rows(RecyclerView(main).apply { layoutManager = LinearLayoutManager(main); adapter = favorites }))
    }

    @Test
    fun aRemovalThatTheDatabaseRefusesReportsItsError() {
        // With the table gone, the next delete fails inside SQLite.
        inBackground { AppDatabase.getInstance(app).openHelper.writableDatabase.execSQL("DROP TABLE favorite_table") }
        var failed = false
        // The trailing lambda is the failure callback. If it never runs, waitUntil times out after
        // 10 seconds.
        get<FeedViewModel>().removeSoundFromFavorites(bruh, {}) { failed = true }
        waitUntil { failed }
    }
}
