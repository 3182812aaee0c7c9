/*
 * Turns scraped sound entries into SoundDomain objects, keeping each title and adding the site's
 * base address in front of the relative link.
 */
package com.pribetia.features.home.model.mapper

import com.pribetia.data.domain.SoundDomain
import com.pribetia.data.entity.home.SoundListResponse

object HomeMapper {
    fun transformEntityToDomain(listSoundResponse: List<SoundListResponse>): List<SoundDomain> {
        val listSound = arrayListOf<SoundDomain>()

        listSoundResponse.forEach {
            // A null link is inserted into the template as the text "null".
            listSound.add(SoundDomain(title = it.title, link = "https://www.myinstants.com${it.link}"))
        }

        return listSound
    }
}
