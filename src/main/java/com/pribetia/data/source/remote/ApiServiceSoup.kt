/*
 * Downloads the page at the given URL, keeps its elements with class instant, and returns them
 * after they pass through the logging extension.
 */
package com.pribetia.data.source.remote

import com.pribetia.core.helpers.loggingInterceptorJSoupElement
import com.pribetia.core.service.ApiClientSoup
import org.jsoup.select.Elements

object ApiServiceSoup {

    fun getSounds(url: String): Elements {
        val elements = ApiClientSoup.requestSoup(url).select(".instant")
        return elements.loggingInterceptorJSoupElement()
    }

}
