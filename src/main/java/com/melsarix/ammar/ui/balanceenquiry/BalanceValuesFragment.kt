/*
 * Shows the final page of the enquiry: the chosen account type, the account's description in
 * capitalised words, and the available and book balance strings as received.
 */
package com.melsarix.ammar.ui.balanceenquiry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melsarix.ammar.R
import kotlinx.android.synthetic.main.fragment_balance_values.*
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Balance
import melsarix.android.core.utils.capitalizeWords

class BalanceValuesFragment: Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_balance_values, container, false)

    /**
     * Writes directly into the inflated views, so it works only after onCreateView has run and
     * while that view is still alive.
     */
    fun setBalance(accountType: AccountType, account: Account, balance: Balance) {
        tvSelectedAccountType.text = accountType.name
        tvSelectedAccount.text = account.productDescription.capitalizeWords()
        tvAvailableBalance.text = balance.availableBalance
        tvLoanBookBalance.text = balance.bookBalance
    }
}
