/*
 * Starts an M-Pesa withdrawal through the repository and reports progress on a LiveData made for
 * each call: Loading first, then the repository's Resource.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository

class WithdrawMpesaViewModel(private val transactionRepository: TransactionRepository):ViewModel() {

    /**
     * Each call gets its own LiveData, so observers of an earlier call never see this withdrawal's
     * result.
     */
    fun withdraw(amount: Double, recipientNumber: String): MutableLiveData<Resource<String>> {
        val liveData =  MutableLiveData<Resource<String>>()
        this.viewModelScope.launch {
            liveData.value = Resource.Loading()
            val result = transactionRepository.withdrawToMpesa( amount, recipientNumber)
            liveData.value=result
        }
        return liveData
    }

}
