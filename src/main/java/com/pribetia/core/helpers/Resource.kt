/*
 * Holds a sealed loading, success or error state carried in LiveData. observeResource watches that
 * LiveData for the owner's lifecycle and sends each state to its callback: Success passes its
 * data, Error its throwable, and Loading nothing.
 */
package com.pribetia.core.helpers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

sealed class Resource<T> {
    class Loading<T> : Resource<T>()
    class Success<T>(val data: T) : Resource<T>()
    class Error<T>(val throwable: Throwable) : Resource<T>()
}

fun <T> observeResource(
    liveData: LiveData<Resource<T>>,
    owner: LifecycleOwner,
    onSuccess: (T) -> Unit,
    onError: (Throwable) -> Unit,
    onLoading: () -> Unit
) {
    liveData.observe(owner) {
        when (it) {
            is Resource.Loading -> onLoading()
            is Resource.Success -> onSuccess(it.data)
            is Resource.Error -> onError(it.throwable)
        }
    }
}
