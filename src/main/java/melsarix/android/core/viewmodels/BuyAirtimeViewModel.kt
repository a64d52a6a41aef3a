/*
 * Runs an airtime purchase through the transaction repository. Each call returns a new LiveData
 * that gets Loading first and then the repository's result once the viewModelScope coroutine
 * finishes.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository

class BuyAirtimeViewModel(private val transactionRepository: TransactionRepository):ViewModel() {
    fun buyAirtime(amount: Double, number: String): MutableLiveData<Resource<String>> {
        val results: MutableLiveData<Resource<String>> = MutableLiveData()

        viewModelScope.launch {
            results.value = Resource.Loading()

            // The argument order flips here because the repository takes the number before the
            // amount.
            val result = transactionRepository.buyAirtime(number, amount)
            results.value = result
        }
        return results

    }
}
