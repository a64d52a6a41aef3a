/*
 * Exposes account lists, balances and deposits from the transaction repository as LiveData.
 * getAccounts, getBalance and depositToAccount each write into their own shared field and set one
 * shared loading flag true before their repository call and false after it. getAccountsV2 instead
 * returns a fresh LiveData per call, carrying Loading and then the result, and never touches the
 * loading flag.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Balance
import melsarix.android.core.data.model.DepositResponse
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository

class BalanceEnquiryViewModel(private val transactionRepository: TransactionRepository): ViewModel() {
    /**
     * One flag serves three methods, so its value reflects whichever of those calls set it last.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _accounts = MutableLiveData<Resource<List<Account>>>()
    val accounts: LiveData<Resource<List<Account>>> = _accounts

    private val _balance = MutableLiveData<Resource<Balance>>()
    val balance: LiveData<Resource<Balance>> = _balance

    private val _deposit = MutableLiveData<Resource<DepositResponse>>()
    val deposit: LiveData<Resource<DepositResponse>> = _deposit


    fun getAccounts(accountType: AccountType){
        viewModelScope.launch {
            _loading.value = true
            val accountsResults = transactionRepository.getAccounts(accountType)
            // Replaces any earlier list, so observers of accounts only see the latest call's
            // result.
            _accounts.value = accountsResults
            _loading.value = false
        }

    }

    /**
     * Separate calls get separate LiveData objects, so their results never overwrite each other.
     * The mutable return type also lets callers write into it.
     */
    fun getAccountsV2(accountType: AccountType): MutableLiveData<Resource<List<Account>>> {
        val results = MutableLiveData<Resource<List<Account>>>()
        viewModelScope.launch {
            results.value = Resource.Loading()
            val accountsResults = transactionRepository.getAccounts(accountType)
            results.value = accountsResults
        }
        return results

    }

    fun getBalance(account: Account){
        viewModelScope.launch {
            _loading.value = true

            val balanceResults = transactionRepository.getAccountBalance(account)
            // Loading stays true until this assignment, so observers get the balance before the
            // flag drops.
            _balance.value = balanceResults

            _loading.value = false
        }
    }

    fun depositToAccount(account: Account, selectedAccountType: AccountType, enteredAmount: Int) {
        viewModelScope.launch {
            _loading.value = true
            // The amount is forwarded unchanged along with the chosen account type.
            val depositResults = transactionRepository.deposit(account, selectedAccountType, enteredAmount)
            _deposit.value = depositResults

            _loading.value = false
        }
    }
}
