/*
 * Shows a loading screen that checks the write-external-storage permission before opening
 * MainActivity. If the permission is granted, it waits LOADING_TIMER (3000 ms), then starts
 * MainActivity and finishes itself. Otherwise it requests the permission, and the result handler
 * either resumes loading or shows a retry button and a description that re-request on tap.
 */
package com.pribetia

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class SplashScreen : AppCompatActivity() {

    companion object {
        /**
         * This request code is matched in onRequestPermissionsResult, and other codes fall through
         * with no action.
         */
        private const val CODE_REQUEST_WRITE_DIRECTORY = 1
        private const val LOADING_TIMER = 3000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        initUI()
        setupPermissions()
    }

    private fun setupPermissions() {
        val permission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            makeRequest()
        } else {
            startMainActivity()
        }
    }

    private fun makeRequest() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            CODE_REQUEST_WRITE_DIRECTORY
        )
    }

    private fun startMainActivity() {
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the activity switch runs on the UI thread after the delay.
        Handler().postDelayed(
            {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            },
            LOADING_TIMER
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            CODE_REQUEST_WRITE_DIRECTORY -> {
                // An empty result array, as when the request is interrupted, is handled as a
                // denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    findViewById<Button>(R.id.btnRequestPermissions).visibility = View.GONE
                    findViewById<TextView>(R.id.tvRequestDescription).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.pbLoadingSplashScreen).visibility = View.VISIBLE
                    startMainActivity()
                } else {
                    findViewById<Button>(R.id.btnRequestPermissions).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvRequestDescription).visibility = View.VISIBLE
                }
                return
            }

        }
    }

    private fun initUI() {
        // The progress bar is shown up front and the denied branch does not hide it, so it stays
        // visible beside the retry button.
        findViewById<ProgressBar>(R.id.pbLoadingSplashScreen).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnRequestPermissions).setOnClickListener {
            makeRequest()
        }
    }
}
