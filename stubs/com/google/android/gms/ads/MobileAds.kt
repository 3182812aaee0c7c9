// Stand-in for Google Mobile Ads (an ad service, not served): lets the app's calls run; no ads load.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) {
        listener()
    }
}
