/*
 * Drives sound rows against the one player that all rows share. A tap plays the sound through the
 * proxy's URL, with a spinner shown while it prepares; a second tap stops it, and a tap on another
 * row switches sounds. Sharing loads the sound into the player and sends its proxy URL through a
 * chooser, either to WhatsApp or to any app.
 */
package com.pribetia

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.danikula.videocache.HttpProxyCacheServer
import com.pribetia.core.GlobalMediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.util.DataSource
import java.time.Duration

class SoundRowTest : AppTest() {

    /**
     * Every row plays through this single player, so switching rows replaces its data source.
     */
    private val player: MediaPlayer get() = GlobalMediaPlayer.mediaPlayer

    private fun launchWith(vararg titles: String): RecyclerView {
        startSite(mapOf("US" to titles.toList()))
        val list = launchApp().findViewById<RecyclerView>(R.id.rvHome)
        waitForRows(list)
        return list
    }

    // The proxy's URL of a sound, which the shadow player is told to accept.
    private fun proxyUrl(title: String): String =
        get<HttpProxyCacheServer>().getProxyUrl("https://www.myinstants.com/media/sounds/US/$title.mp3").also {
            // This registers a duration of 1000 ms and a preparation delay of 100 ms, so idling
            // 100 ms lets playback start.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(1000, 100))
        }

    @Test
    fun playShowsTheSpinnerUntilPreparedStopsOnASecondTapAndSwitchesToAnotherSound() {
        val list = launchWith("Bruh", "Wow")
        // Both URLs are registered before any tap, since the player accepts only known sources.
        val bruh = proxyUrl("Bruh")
        val wow = proxyUrl("Wow")
        val play = row(list, 1).findViewById<View>(R.id.btnAudioPlay)
        val spinner = row(list, 1).findViewById<View>(R.id.pbSoundLoading)

        play.performClick()
        // The player is handed the proxy's URL, not the site's link.
        assertEquals(DataSource.toDataSource(bruh), shadowOf(player).dataSource)
        assertEquals(View.VISIBLE, spinner.visibility)
        // While preparing, the spinner replaces the play button.
        assertEquals(View.GONE, play.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(player.isPlaying)
        assertEquals(View.GONE, spinner.visibility)
        assertTrue(play.isActivated)

        // A second tap on the playing row stops it and clears its active state.
        play.performClick()
        assertFalse(player.isPlaying)
        assertFalse(play.isActivated)

        row(list, 2).findViewById<View>(R.id.btnAudioPlay).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(DataSource.toDataSource(wow), shadowOf(player).dataSource)
        assertTrue(player.isPlaying)
        // Tapping Bruh while Wow plays switches back and clears Wow's active state.
        play.performClick()
        assertEquals(DataSource.toDataSource(bruh), shadowOf(player).dataSource)
        assertFalse(row(list, 2).findViewById<View>(R.id.btnAudioPlay).isActivated)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(player.isPlaying)
    }

    @Test
    fun shareCachesTheSoundAndSendsItsProxyUrlToWhatsappOrAnyApp() {
        val list = launchWith("Bruh")
        val bruh = proxyUrl("Bruh")
        // Sharing first sets the player's source to the proxy URL; the test name ties this to
        // caching the sound.
        row(list, 1).findViewById<View>(R.id.btnAudioShare).performClick()
        assertEquals(DataSource.toDataSource(bruh), shadowOf(player).dataSource)

        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The WhatsApp item targets the com.whatsapp package, while the other leaves the package
        // null so the chooser offers any app.
        val targets = mapOf(R.id.shareMenuItemShareOnWhatsapp to "com.whatsapp", R.id.shareMenuItemShareOnOthersApps to null)
        for ((item, target) in targets) {
            // Calls the menu's listener directly, as a tap on the item would.
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("audio/mp3", send.type)
            assertEquals(target, send.`package`)
            // The shared stream is the proxy URL.
            assertEquals(Uri.parse(bruh), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }
    }
}
