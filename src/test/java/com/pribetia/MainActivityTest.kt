/*
 * Checks that the bottom navigation shows one fragment per tab, found by tag. Selecting a tab
 * makes its fragment primary and visible and hides the rest. Returning to home brings back the
 * same instance, and a re-created screen restores each tab's fragment.
 */
package com.pribetia

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pribetia.features.home.presentation.view.FeedFragment
import com.pribetia.features.search.presentation.view.SearchFragment
import com.pribetia.features.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {

    @Test
    fun bottomNavigationSwitchesTabsAndBringsBackTheSameFragment() {
        startSite(mapOf("US" to listOf("Bruh")))
        val main = launchApp()
        val fragments = main.supportFragmentManager
        val navigation = main.findViewById<BottomNavigationView>(R.id.main_menu)
        // The primary navigation fragment is the tab on show; at launch that is home, tagged
        // "home".
        val home = fragments.primaryNavigationFragment
        assertTrue(home is FeedFragment)
        assertSame(home, fragments.findFragmentByTag("home"))
        assertEquals(R.id.menu_home, navigation.selectedItemId)

        val tabs = mapOf(
            R.id.menu_search to SearchFragment::class.java,
            R.id.menu_favorite to FeedFragment::class.java,
            R.id.menu_settings to SettingsFragment::class.java,
        )
        // Home stays hidden rather than removed, which is why it can be checked on every pass.
        for ((tab, type) in tabs) {
            navigation.selectedItemId = tab
            val shown = fragments.primaryNavigationFragment!!
            assertEquals(type, shown.javaClass)
            assertFalse(shown.isHidden)
            assertTrue(home!!.isHidden)
        }
        val settings = fragments.primaryNavigationFragment!!

        navigation.selectedItemId = R.id.menu_home
        // The very same home instance comes back, not a new one.
        assertSame(home, fragments.primaryNavigationFragment)
        assertFalse(home!!.isHidden)
        assertTrue(settings.isHidden)
    }

    @Test
    fun aReCreatedScreenBringsBackEachTabAsItWas() {
        startSite(mapOf("US" to listOf("Bruh")))
        // launchMain keeps the controller so the screen can be re-created as the system would.
        val controller = launchMain()
        val navigation = controller.get().findViewById<BottomNavigationView>(R.id.main_menu)
        navigation.selectedItemId = R.id.menu_search
        navigation.selectedItemId = R.id.menu_favorite

        // After re-creation, the fragments are found again by their tags.
        val fragments = controller.recreate().get().supportFragmentManager
        assertTrue(fragments.findFragmentByTag("search") is SearchFragment)
        val favorites = fragments.findFragmentByTag("favorite")!!.requireView().findViewById<RecyclerView>(R.id.rvHome)
        waitUntil { favorites.adapter!!.itemCount > 0 }
        // Nothing is stored, so the restored favourites list holds only its header.
        assertEquals(listOf("Favoritos"), rows(favorites))
    }
}
