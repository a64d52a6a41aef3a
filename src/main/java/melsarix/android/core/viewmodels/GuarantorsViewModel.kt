/*
 * Exposes two repository lookups as LiveData. Each call creates a fresh MutableLiveData, returns
 * it at once, and fills it later from a coroutine. Both methods share one loading flag, set true
 * before and false after the repository call.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository

class GuarantorsViewModel(private val transactionRepository: TransactionRepository) : ViewModel() {

    fun getLoansGuaranteed(): LiveData<Resource<String>> {
        val result = MutableLiveData<Resource<String>>()

        viewModelScope.launch {
            _loading.value = true
            // viewModelScope runs on the main dispatcher, so assigning value directly is allowed.
            // Clearing the ViewModel cancels the coroutine and leaves result unset.
            result.value = transactionRepository.getLoansGuaranteed()
            _loading.value = false
        }

        return result
    }

    fun getMyGuarantors(account: Account): LiveData<Resource<String>> {
        val result = MutableLiveData<Resource<String>>()

        viewModelScope.launch {
            _loading.value = true
            result.value = transactionRepository.getMyGuarantors(account)
            _loading.value = false
        }

        return result
    }

    /**
     * Although declared below the methods, it is initialised at construction, before any method
     * can run.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading
}
