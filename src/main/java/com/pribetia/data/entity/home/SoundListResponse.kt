/*
 * Wraps one scraped sound element, reading the title from its .instant-link text and the link
 * lazily from the small button's handler; getElements builds one wrapper per element.
 */
package com.pribetia.data.entity.home

import org.jsoup.nodes.Element
import org.jsoup.select.Elements

class SoundListResponse(element: Element? = null) {

    /**
     * With a null element the safe-call chain ends in null, and toString turns that into the
     * string "null".
     */
    val title = element?.select(".instant-link")?.text().toString()

    // The sound path is the quoted argument of the button's onmousedown handler
    val link: String? by lazy {
        val onClickEvent = element?.select(".small-button")?.attr("onmousedown").toString()
        Regex("'(.+)'").find(onClickEvent)?.groupValues?.getOrNull(1)
    }

    fun getElements(elements: Elements): MutableList<SoundListResponse> {
        return arrayListOf<SoundListResponse>().apply {
            elements.forEach {
                this.add(SoundListResponse(element = it))
            }
        }
    }
}
