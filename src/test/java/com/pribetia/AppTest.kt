package com.pribetia

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pribetia.data.source.local.AppDatabase
import org.junit.After
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.site.SoundSite
import java.io.File
import java.time.Duration

/** Starts the app as a device does, under Robolectric, against the sound site's stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest : KoinComponent {

    @get:Rule
    val folder = TemporaryFolder()

    val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        SoundSite.stop()
        stopKoin()
        AppDatabase.getInstance(app).destroyDataBase()
    }

    /** Serves [sounds], titles by country, from a data folder of this test. */
    fun startSite(sounds: Map<String, List<String>>): File {
        val data = folder.newFolder()
        sounds.forEach { (country, titles) ->
            titles.forEach { File(data, "$country/$it.mp3").apply { parentFile.mkdirs() }.writeText(it) }
        }
        SoundSite.start(data)
        return data
    }

    /** The launcher activity from the manifest, the storage permission granted, the splash waited out. */
    fun launchApp(): MainActivity = launchMain().get()

    /** As [launchApp], with the controller that can re-create the main screen as the system does. */
    fun launchMain(): ActivityController<MainActivity> {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val main = shadowOf(splash).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, main).setup()
    }

    /** Until the list has laid out its first rows. */
    fun waitForRows(list: RecyclerView) = waitUntil { list.childCount > 1 }

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** The row that the list shows at [position]. */
    fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** A new row of the list, bound to [position]. */
    fun bind(list: RecyclerView, position: Int): View {
        val adapter = list.adapter!!
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    /** What each row of the list shows: a title, or "Ad". */
    fun rows(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount).map {
        val view = bind(list, it)
        (view.findViewById(R.id.tvAudioTitle) ?: view.findViewById(R.id.tvSettingsTitleViewHolder)
            ?: view as TextView).text.toString()
    }
}
