/*
 * Pairs a sound's title with its link; as a data class, equality compares both fields.
 */
package com.pribetia.data.domain

data class SoundDomain(val title: String, val link: String)
