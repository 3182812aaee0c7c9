/*
 * Hosts four bottom-menu tabs in one container, keeping each tab's fragment alive and switching by
 * hiding and showing rather than replacing. At startup it initializes mobile ads, relaxes the
 * file-URI strict-mode check and shows the home feed. The fragment manager's primary navigation
 * fragment is the only marker of which tab is visible.
 */
package com.pribetia

import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pribetia.features.home.presentation.view.FeedFragment
import com.pribetia.features.search.presentation.view.SearchFragment
import com.pribetia.features.settings.SettingsFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Ad SDK setup starts asynchronously, and the empty callback ignores its completion
        // status.
        MobileAds.initialize(this) { }

        // Allows sharing file:// URIs without a FileUriExposedException
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is looked up by reflection, and any failure is printed and ignored so
                // startup continues.
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        navigateTo(supportFragmentManager, FeedFragment("home"), "home")

        findViewById<BottomNavigationView>(R.id.main_menu).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.menu_home -> navigateTo(supportFragmentManager, FeedFragment("home"), "home")
                R.id.menu_search -> navigateTo(
                    supportFragmentManager,
                    SearchFragment("search"),
                    "search"
                )
                R.id.menu_favorite -> navigateTo(
                    supportFragmentManager,
                    FeedFragment("favorite"),
                    "favorite"
                )
                R.id.menu_settings -> navigateTo(
                    supportFragmentManager,
                    SettingsFragment(),
                    "settings"
                )
            }
            // Returning true marks the tapped item as selected, even when no branch matched.
            return@setOnNavigationItemSelectedListener true
        }
    }

    /**
     * A fragment is added at most once per tag, and later calls show the existing instance and
     * drop the newly built argument. For example, home, then search, then home hides home and adds
     * search, then hides search and shows the original home.
     */
    private fun navigateTo(fragmentManager: FragmentManager, fragment: Fragment, tag: String) {

        val current = fragmentManager.findFragmentByTag(tag)
        val transaction = fragmentManager.beginTransaction()
        val primaryNavigationFragment =
            fragmentManager.primaryNavigationFragment
        if (primaryNavigationFragment != null) {
            transaction.hide(primaryNavigationFragment)
        }
        var fragmentToNavigate = fragment
        if (current == null) {
            transaction.add(R.id.mainFragmentContainer, fragment, tag)
        } else {
            fragmentToNavigate = current
            transaction.show(current)
        }
        // The shown fragment becomes primary so the next call can hide it. Committing now makes
        // the tag lookup see it at once.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .setPrimaryNavigationFragment(fragmentToNavigate)
            .setReorderingAllowed(true)
            .commitNowAllowingStateLoss()
    }
}
