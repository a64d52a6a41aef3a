/*
 * Sends a mobile number and PIN to the authentication repository and reports the outcome through
 * LiveData. Each login call creates its own LiveData and returns it at once, while a coroutine in
 * viewModelScope first sets Loading and then the repository's result.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.model.User
import melsarix.android.core.data.repository.AuthenticationRepository

class AuthenticationViewModel(private val authenticationRepository: AuthenticationRepository): ViewModel() {

    fun login(mobileNumber: String, pin: Int): LiveData<Resource<User>> {
        val results: MutableLiveData<Resource<User>> = MutableLiveData()

        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so value can be set directly, and
            // observers see Loading before the suspend call returns.
            results.value = Resource.Loading()

            val result = authenticationRepository.login(mobileNumber, pin)
            results.value = result
        }
        return results
    }
}
