/*
 * Exposes bank transfers, phone transfers and the bank list to the UI. Each call returns its own
 * new LiveData, which first holds Resource.Loading and then the repository's Resource result. The
 * work runs in viewModelScope, so the result is never delivered if the ViewModel is cleared before
 * the repository returns.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.api.model.BanksResponseItem
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository

class SendToBankVM(private val transactionRepository: TransactionRepository):ViewModel() {

    fun sendToBank(amount: Double,  bankCode: Int,recipientName: String,recipientNumber: String): MutableLiveData<Resource<String>> {
        val liveData =  MutableLiveData<Resource<String>>()
        // viewModelScope runs on the main dispatcher, which is why assigning value directly
        // instead of calling postValue works here.
        this.viewModelScope.launch {
            liveData.value = Resource.Loading()
            val result = transactionRepository.sendToBank( amount,bankCode, recipientNumber,recipientName)
            liveData.value=result
        }
        return liveData
    }

    /**
     * bankCode may be null and is passed to the repository unchanged.
     */
    fun pesalinkToPhone(amount: Double,  bankCode: Int?,recipientNumber: String): MutableLiveData<Resource<String>> {
        val liveData =  MutableLiveData<Resource<String>>()
        this.viewModelScope.launch {
            liveData.value = Resource.Loading()
            val result = transactionRepository.pesalinkToPhone(amount,bankCode,recipientNumber)
            liveData.value=result
        }
        return liveData
    }

    fun getBanks(): MutableLiveData<Resource<List<BanksResponseItem>>> {
        val liveData = MutableLiveData<Resource<List<BanksResponseItem>>>()
        this.viewModelScope.launch {
            liveData.value = Resource.Loading()
            val result = transactionRepository.fetchBanks()
            liveData.value = result
        }
        return liveData
        }

}
