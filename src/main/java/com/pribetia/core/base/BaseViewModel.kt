package com.pribetia.core.base

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pribetia.core.helpers.Resource

abstract class BaseViewModel : ViewModel() {

    fun <T> loading(liveData: MutableLiveData<Resource<T>>) = publish(liveData, Resource.Loading())

    fun <T> success(liveData: MutableLiveData<Resource<T>>, data: T) = publish(liveData, Resource.Success(data))

    fun <T> error(liveData: MutableLiveData<Resource<T>>, throwable: Throwable) =
        publish(liveData, Resource.Error(throwable))

    // Set at once on the main thread, so a state is not dropped for the next one posted; posted from
    // Dispatchers.IO.
    private fun <T> publish(liveData: MutableLiveData<Resource<T>>, resource: Resource<T>) {
        if (Looper.myLooper() == Looper.getMainLooper()) liveData.value = resource else liveData.postValue(resource)
    }
}
