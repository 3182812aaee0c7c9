/*
 * Checks the splash screen. It asks for storage permission on start. A grant shows the spinner
 * and, exactly three seconds later, opens MainActivity and finishes. A denial shows a button and
 * its description, never moves on, and the button asks again. The request is recorded as a started
 * activity and answered through answer.
 */
package com.pribetia

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashScreenTest : AppTest() {

    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun grantShowsSpinnerThenOpensMainActivityAfterThreeSeconds() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertAsksForStorage(splash)

        answer(splash, PackageManager.PERMISSION_GRANTED)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.pbLoadingSplashScreen).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.btnRequestPermissions).visibility)
        // Nothing has started at 2900 ms; 100 ms more reaches three seconds and starts
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun denialShowsTheButtonAndItsDescriptionAndTheButtonAsksAgain() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertAsksForStorage(splash)

        answer(splash, PackageManager.PERMISSION_DENIED)
        val button = splash.findViewById<View>(R.id.btnRequestPermissions)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.tvRequestDescription).visibility)
        // Even after five seconds, a denial starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(splash).peekNextStartedActivity())

        button.performClick()
        assertAsksForStorage(splash)
    }

    /**
     * The recorded request must be set by assertAsksForStorage before answer can reply to it.
     */
    private lateinit var request: Intent

    private fun assertAsksForStorage(splash: SplashScreen) {
        request = shadowOf(splash).nextStartedActivity
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.action)
        assertEquals(storage.toList(), request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
    }

    // The permission dialog's answer, as the system hands it back.
    private fun answer(splash: SplashScreen, result: Int) {
        val answer = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result))
        // Delivers the answer to the recorded request, so the activity receives its permission
        // result.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, answer)
    }
}
