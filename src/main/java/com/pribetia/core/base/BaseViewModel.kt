package com.pribetia.core.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pribetia.core.helpers.Resource

abstract class BaseViewModel : ViewModel() {

    // Posted, as the view models call these from Dispatchers.IO as well as from the main thread.
    fun <T> loading(liveData: MutableLiveData<Resource<T>>) {
        liveData.postValue(Resource.Loading())
    }

    fun <T> success(liveData: MutableLiveData<Resource<T>>, data: T) {
        liveData.postValue(Resource.Success(data))
    }

    fun <T> error(liveData: MutableLiveData<Resource<T>>, throwable: Throwable) {
        liveData.postValue(Resource.Error(throwable))
    }
}
