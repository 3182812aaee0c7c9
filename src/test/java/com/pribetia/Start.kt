package com.pribetia

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import stubs.site.SoundSite
import java.io.File

/** The start command (see README): runs the app with the sample data and prints what it shows. */
class Start : AppTest() {

    @Test
    fun start() {
        SoundSite.start(File("stubs/sample"))
        val main = launchApp()
        val list = main.findViewById<RecyclerView>(R.id.rvHome)
        waitForRows(list)
        val tab = main.findViewById<BottomNavigationView>(R.id.main_menu)
        println("Screen: ${main.javaClass.simpleName}")
        println("Tab: ${tab.menu.findItem(tab.selectedItemId).title}")
        rows(list).forEach { println("  $it") }
    }
}
