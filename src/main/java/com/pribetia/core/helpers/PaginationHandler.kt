/*
 * Declares the paging actions: move to the next page, step back a page, or reload.
 */
package com.pribetia.core.helpers

interface PaginationHandler {
    fun nextPage()
    fun backPreviousPage()
    fun refreshViewModel()
}
