/*
 * Loads the accounts of a chosen type and requests a mini statement for one account, running each
 * repository call in viewModelScope and toggling a shared loading flag around it.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository

class MiniStatementViewModel(private val transactionRepository: TransactionRepository) : ViewModel() {
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _accounts = MutableLiveData<Resource<List<Account>>>()
    val accounts: LiveData<Resource<List<Account>>> = _accounts

    /**
     * Each call overwrites accounts, so switching account type replaces the list that observers
     * already hold.
     */
    fun getAccounts(accountType: AccountType) {
        viewModelScope.launch {
            _loading.value = true
            _accounts.value = transactionRepository.getAccounts(accountType)
            _loading.value = false
        }
    }

    fun requestMiniStatement(account: Account): LiveData<Resource<String>> {
        // Fresh for each request; it holds nothing until the repository returns, then one Resource
        // carrying the repository's string.
        val result = MutableLiveData<Resource<String>>()
        viewModelScope.launch {
            _loading.value = true
            result.value = transactionRepository.requestMiniStatement(account)
            _loading.value = false
        }
        return result
    }

}
