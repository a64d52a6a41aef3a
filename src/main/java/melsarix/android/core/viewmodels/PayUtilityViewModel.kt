/*
 * Lets the UI list, save, delete and pay saved utility bills through the transaction repository.
 * Every method returns its own new LiveData and fills it from a coroutine in viewModelScope, so
 * callers must observe the returned object rather than a shared field. Because LiveData holds its
 * latest value, an observer attached after the call still sees the current state.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.local.entities.UtilityBillEntity
import melsarix.android.core.data.model.PayBillBiller
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository

class PayUtilityViewModel(private val transactionRepository: TransactionRepository):ViewModel() {

    fun getUtilityBills():LiveData<Resource<List<UtilityBillEntity>>> {
        val liveData = MutableLiveData<Resource<List<UtilityBillEntity>>>()
        viewModelScope.launch {
            liveData.value = Resource.Loading()
            val response = transactionRepository.getUtilityBills()
            liveData.value = response
        }
        return liveData
    }

    fun saveUtilityBill(biller: PayBillBiller,accountName:String,accountNumber: String,amount:Double):LiveData<Resource<Boolean>> {
        val liveData = MutableLiveData<Resource<Boolean>>()
        viewModelScope.launch {
            liveData.value = Resource.Loading()
            transactionRepository.saveUtilityBill(biller,accountName,accountNumber,amount)
            // Success is posted once the repository call returns, without looking at any result
            // from it; if that call throws, the coroutine ends and no Success is set.
            liveData.value = Resource.Success(true)
        }
        return liveData
    }

    fun deleteUtilityBill(bill:UtilityBillEntity):LiveData<Resource<Boolean>> {
        val liveData = MutableLiveData<Resource<Boolean>>()
        // No Loading state is posted here, so observers see only the final Success.
        viewModelScope.launch {
            transactionRepository.deleteUtilityBill(bill)
            liveData.value = Resource.Success(true)
        }
        return liveData
    }

    fun payUtility(billerCode:Int, accountNumber:String, amount:Double):LiveData<Resource<String>> {
        val liveData = MutableLiveData<Resource<String>>()
        viewModelScope.launch {
            liveData.value = Resource.Loading()
            // Paying a utility reuses the paybill flow, with the biller code passed as the paybill
            // number in its decimal string form, so 1234 becomes "1234".
            liveData.value = transactionRepository.payToPaybill(amount, billerCode.toString(), accountNumber)
        }
        return liveData
    }

}
