/*
 * Logs how many JSoup elements a selection holds and returns them unchanged for chaining.
 */
package com.pribetia.core.helpers

import org.jsoup.select.Elements
import timber.log.Timber

fun Elements.loggingInterceptorJSoupElement(): Elements {
    Timber.d("JSoup: %d elements", this.size)
    return this
}
