/*
 * Runs account operations through AccountRepository: PIN change, activation, reactivation check
 * and device change. Each call returns a new LiveData that receives the repository's Resource.
 * Identity inputs come from ObjectStorage, either the stored user's mobile number or the stored
 * device id. A shared loading flag tracks activation, reactivation and device change, while
 * changePin reports progress only through Resource.Loading.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.AccountRepository

class CustomerViewModel(
    private val accountRepository: AccountRepository,
    private val objectStorage: ObjectStorage
) : ViewModel() {

    /**
     * One flag serves all three progress-reporting calls, so when calls overlap, whichever writes
     * last decides its value.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    fun changePin(oldPin: String, newPin: String): LiveData<Resource<String>> {
        val mutableLiveData = MutableLiveData<Resource<String>>()
        viewModelScope.launch {
            mutableLiveData.value = Resource.Loading()
            // objectStorage.user must already be set, or the !! throws inside the coroutine; the
            // mobile number comes from storage, not from a parameter.
            mutableLiveData.value = accountRepository.changePin(objectStorage.user!!.mobileNumber, oldPin, newPin)
        }
        return mutableLiveData
    }

    fun activateAccount(mobileNumber:String,hash:String):LiveData<Resource<String>>{
        val mutableLiveData = MutableLiveData<Resource<String>>()
        viewModelScope.launch {
            _loading.value = true
            // objectStorage.deviceId must be non-null here, as in verifyReactivation and
            // changeDevice.
            val accountResponse = accountRepository.activateAccount(
                mobileNumber
                ,objectStorage.deviceId!!
                ,hash
            )
            // The result is published before the flag changes, so observers see the outcome while
            // loading is still true.
            mutableLiveData.value = accountResponse
            // Loading is only cleared on failure
            if(accountResponse is Resource.Failure) _loading.value = false
        }
        return mutableLiveData
    }

    fun verifyReactivation(mobileNumber: String,activationCode: String):LiveData<Resource<String>>{
        val mutableLiveData = MutableLiveData<Resource<String>>()
        viewModelScope.launch {
            _loading.value = true
            mutableLiveData.value =
                accountRepository.verifyReactivation(
                    mobileNumber,objectStorage.deviceId!!, activationCode
                )
            // Cleared for every outcome, success or failure, unlike activateAccount.
            _loading.value  = false

        }
        return mutableLiveData
    }

    fun changeDevice(mobileNumber: String): LiveData<Resource<String>> {
        val mutableLiveData = MutableLiveData<Resource<String>>()
        viewModelScope.launch {
            _loading.value = true
            mutableLiveData.value =
                accountRepository.changeDevice(
                    mobileNumber,objectStorage.deviceId!!
                )
            // Same order as verifyReactivation: the result is published first, then the flag drops
            // whatever the outcome.
            _loading.value  = false
        }
        return mutableLiveData
    }

}
