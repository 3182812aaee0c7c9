/*
 * Checks the settings tab: two entries under its header, one opening the app's store page and one
 * opening AboutActivity.
 */
package com.pribetia

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pribetia.features.settings.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {

    @Test
    fun settingsListsRateThisAppAndAboutUnderItsHeader() {
        startSite(mapOf("US" to listOf("Bruh")))
        val main = launchApp()
        main.findViewById<BottomNavigationView>(R.id.main_menu).selectedItemId = R.id.menu_settings
        // The settings fragment's root view is the list itself.
        val list = main.supportFragmentManager.findFragmentByTag("settings")!!.requireView() as RecyclerView
        waitForRows(list)
        assertEquals(listOf("Configurações", "Avalie este app", "Sobre"), rows(list))

        row(list, 1).performClick()
        val rate = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(Uri.parse("market://details?id=com.pribetia"), rate.data)

        row(list, 2).performClick()
        val about = shadowOf(app).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, about.component!!.className)
        // Building the started activity checks that AboutActivity's layout inflates.
        Robolectric.buildActivity(AboutActivity::class.java, about).setup()
    }
}
