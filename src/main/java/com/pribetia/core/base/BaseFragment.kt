/*
 * Declares the three view-state callbacks a screen implements: success, loading and error.
 */
package com.pribetia.core.base

interface BaseFragment {
    fun showSuccess()
    fun showLoading()
    fun showError()
}
