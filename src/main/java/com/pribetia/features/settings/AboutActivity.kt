/*
 * Adds no behaviour of its own beyond showing the activity_about layout.
 */
package com.pribetia.features.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pribetia.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
    }
}
