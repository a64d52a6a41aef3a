/*
 * Loads the home screen's transactions as LiveData, which first carries Resource.Loading and then
 * the repository's result.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.model.TransactionsModel
import melsarix.android.core.data.repository.TransactionRepository

class HomeFragmentViewModel(private val transactionRepository: TransactionRepository) :
    ViewModel() {

    fun getTransactions(): MutableLiveData<Resource<TransactionsModel>> {
        val result = MutableLiveData<Resource<TransactionsModel>>()

        viewModelScope.launch {
            // Loading is set before the suspend call, so observers see a pending state. Each call
            // returns a new LiveData and fetches again.
            result.value = Resource.Loading()
            result.value = transactionRepository.getTransactions()
        }

        return result
    }
}
