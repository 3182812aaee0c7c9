/*
 * Pairs a title with a subtitle; as a data class, equality compares both fields.
 */
package com.pribetia.data.domain

data class HeaderDomain(val title: String, val subtitle: String)
