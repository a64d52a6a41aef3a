/*
 * Exposes loan listing, borrowing, repayment and loan-transaction history to the UI by running
 * each repository call in viewModelScope and publishing the outcome as LiveData. The
 * available-loans list lives in one long-lived LiveData, while borrowing, repayment and
 * transaction history each hand back a fresh LiveData that receives one result. All calls but
 * getLoanTransactionsV2 share one loading flag, set true before the repository call and false
 * after it, so a screen can drive one spinner from it.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.model.DepositResponse
import melsarix.android.core.data.model.Loan
import melsarix.android.core.data.model.LoanWithLimit
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.model.TransactionsModel
import melsarix.android.core.data.repository.TransactionRepository

class LoanViewModel(private val transactionRepository: TransactionRepository) : ViewModel() {

    /**
     * Set with value rather than postValue, which works because viewModelScope coroutines run on
     * the main thread.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _loans = MutableLiveData<Resource<List<LoanWithLimit>>>()
    val loans: LiveData<Resource<List<LoanWithLimit>>> = _loans

    /**
     * Results land in loans, so a repeated call replaces the previous list for every observer
     * instead of opening a new stream.
     */
    fun getAvailableLoans() {
        viewModelScope.launch {
            _loading.value = true
            _loans.value = transactionRepository.getLoansWithLimits()
            _loading.value = false
        }
    }


    fun borrowLoan(loan: Loan, amount: Double): LiveData<Resource<String>> {
        // A new LiveData per call, so the caller must observe this returned object; it stays empty
        // until the repository call returns.
        val result = MutableLiveData<Resource<String>>()
        viewModelScope.launch {
            _loading.value = true
            result.value = transactionRepository.borrowLoan(loan, amount)
            _loading.value = false
        }
        return result
    }

    fun getLoanTransactions(): MutableLiveData<Resource<TransactionsModel>> {
        val result = MutableLiveData<Resource<TransactionsModel>>()
        viewModelScope.launch {
            _loading.value = true
            result.value = transactionRepository.getLoanTransactions()
            _loading.value = false
        }
        return result
    }

    fun getLoanTransactionsV2(): MutableLiveData<Resource<TransactionsModel>> {
        val result = MutableLiveData<Resource<TransactionsModel>>()
        viewModelScope.launch {
            // Reports progress on the returned LiveData instead of the shared loading flag, so its
            // observers see Loading and then the repository result.
            result.value = Resource.Loading()
            result.value = transactionRepository.getLoanTransactions()
        }
        return result
    }


    fun repayLoan(loan: LoanWithLimit, amount: Double): LiveData<Resource<DepositResponse>> {
        val result = MutableLiveData<Resource<DepositResponse>>()
        viewModelScope.launch {
            _loading.value = true
            result.value = transactionRepository.repayLoan(loan, amount)
            _loading.value = false
        }
        return result
    }

}
