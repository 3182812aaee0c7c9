/*
 * Holds a shared, nullable MediaPlayer. setTrack loads a link and starts it once async preparation
 * completes, or does nothing while the player is null.
 */
package com.pribetia.core

import android.media.MediaPlayer
import java.io.IOException

object CurrentMediaPlayer {
    var mediaPlayer : MediaPlayer? = null

    @Throws(IOException::class)
    fun  setTrack(link: String) {
        mediaPlayer?.setDataSource(link)
        mediaPlayer?.setOnPreparedListener { it.start() }
        mediaPlayer?.prepareAsync()
    }
}
