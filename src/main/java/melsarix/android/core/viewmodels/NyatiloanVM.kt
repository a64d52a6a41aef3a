/*
 * Wraps repository calls for loan and guarantor screens, turning each suspend call into LiveData
 * that a view can observe. Every request method creates a new MutableLiveData, starts a coroutine
 * in viewModelScope and returns the LiveData at once. Observers therefore see null until the
 * repository result arrives as a single Resource. Each call is an independent request with its own
 * LiveData, and pending coroutines are cancelled when the ViewModel is cleared.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.api.model.AuthorizeGuarantorOptions
import melsarix.android.core.data.api.model.GuarantorShipRequestItem
import melsarix.android.core.data.api.model.NyatiLoanRequest
import melsarix.android.core.data.api.model.OffSetableAccountItem
import melsarix.android.core.data.api.model.SectorsResponseItem
import melsarix.android.core.data.model.LoanWithLimit
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository

class NyatiloanVM(private val transactionRepository: TransactionRepository):ViewModel() {
    /**
     * Nullable and set from outside this class; as a ViewModel field it survives configuration
     * changes of the owning screen.
     */
    var loanWithLimit: LoanWithLimit? = null
    fun fetchSectors():MutableLiveData<Resource<List<SectorsResponseItem>>>{
        val data = MutableLiveData<Resource<List<SectorsResponseItem>>>()
        viewModelScope.launch {
            // Assigning value directly works because viewModelScope runs on the main dispatcher,
            // and LiveData.setValue throws when called off the main thread.
            data.value = transactionRepository.getSectors()
        }
        return data
    }

    /**
     * The amount is passed through unchanged, and the guarantor count comes entirely from the
     * repository's Resource.
     */
    fun calculateGuarantors(amount:Int):MutableLiveData<Resource<Int>>{
        val data = MutableLiveData<Resource<Int>>()
        viewModelScope.launch {
            data.value = transactionRepository.calculateGuarantorsBasedOnAmount(amount)
        }
        return data
    }

    fun loanApplication(loanRequest: NyatiLoanRequest):MutableLiveData<Resource<String>>{
        val data = MutableLiveData<Resource<String>>()
        viewModelScope.launch {
            data.value = transactionRepository.loanApplication(loanRequest)
        }
        return data
    }

    fun fetchOffSetableAccounts():MutableLiveData<Resource<List<OffSetableAccountItem>>>{
        val data = MutableLiveData<Resource<List<OffSetableAccountItem>>>()
        viewModelScope.launch {
            data.value = transactionRepository.fetchOffSetableAccs()
        }

        return data
    }

    fun fetchPendingGuarantorShipRequest():MutableLiveData<Resource<List<GuarantorShipRequestItem>>>{
        val data = MutableLiveData<Resource<List<GuarantorShipRequestItem>>>()
        viewModelScope.launch {
            data.value = transactionRepository.fetchPendingGuarantorShipRequests()
        }
        return data
    }

    fun authorizeGuarantorShipRequest(guarantorRequestId:String,option: AuthorizeGuarantorOptions):MutableLiveData<Resource<String>>{
        val data = MutableLiveData<Resource<String>>()
        viewModelScope.launch {
            // The repository takes the option first and the request id second, the reverse of this
            // method's parameter order.
            data.value = transactionRepository.authorizeGuarantorShipRequests(option,guarantorRequestId)
        }
        return data
    }
}
