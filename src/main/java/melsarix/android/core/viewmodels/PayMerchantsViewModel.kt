/*
 * Exposes merchant payments to the UI. Each call starts a coroutine in viewModelScope, which is
 * cancelled when the ViewModel is cleared, and hands back a new LiveData that moves from Loading
 * to the repository's result.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository

class PayMerchantsViewModel(private val transactionRepository: TransactionRepository):ViewModel() {

    fun buyGoods(tillNumber:Int,amount:Double):LiveData<Resource<String>> {
        val liveData = MutableLiveData<Resource<String>>()
        viewModelScope.launch {
            liveData.value = Resource.Loading()
            // The repository takes the amount first and the till number second, the reverse of
            // this method's parameters; payToPaybill below likewise puts the amount before the
            // paybill and account numbers.
            val response = transactionRepository.buyGoods(amount,tillNumber)
            liveData.value = response
        }
        return liveData
    }

    fun payToPaybill(payBillNumber:String,accountNumber:String,amount:Double):LiveData<Resource<String>> {
        val liveData = MutableLiveData<Resource<String>>()
        viewModelScope.launch {
            liveData.value = Resource.Loading()
            val response = transactionRepository.payToPaybill(amount,payBillNumber,accountNumber)
            liveData.value = response
        }
        return liveData
    }
}
