/*
 * Fetches a URL with JSoup's blocking GET and parses the answer into a Document.
 */
package com.pribetia.core.service

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object ApiClientSoup {
    fun requestSoup(url: String): Document = Jsoup.connect(url).get()
}
