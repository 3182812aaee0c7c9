package com.pribetia.core

import android.media.MediaPlayer

/**
 * Wraps one process-wide MediaPlayer that both methods reset and reuse, so calling either one
 * abandons whatever the other was loading or playing.
 */
object GlobalMediaPlayer {

    val mediaPlayer: MediaPlayer = MediaPlayer()

    fun playTrackByLink(link: String) {
        mediaPlayer.apply {
            reset()
            setVolume(1F,1F)
            setDataSource(link)
            prepareAsync()
            // Stopping on completion leaves the player needing a reset, which both methods do
            // first.
            setOnCompletionListener {
                stop()
            }
        }
    }

    // Prepares the link muted so it gets buffered ahead of playback
    fun saveCache(link: String) {
        mediaPlayer.apply {
            reset()
            setDataSource(link)
            prepareAsync()
            setVolume(0F,0F)
        }
    }
}
