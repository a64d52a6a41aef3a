/*
 * Offers three account-type buttons and reports the tapped one to the host through a callback.
 * Each button passes its fixed `AccountType` (SAVINGS, LOANS or INVESTMENTS) to
 * `onAccountTypeSelected`.
 */
package com.melsarix.ammar.ui.balanceenquiry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.melsarix.ammar.R

import melsarix.android.core.data.model.AccountType

class BalanceAccountTypeFragment : Fragment() {


    /**
     * The host must assign this before any button is tapped, or the `lateinit` access throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var onAccountTypeSelected : (AccountType)-> Unit

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_balance_account_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.btnSavingsAccount).setOnClickListener {
            onAccountTypeSelected(AccountType.SAVINGS)
        }

        requireView().findViewById<MaterialButton>(R.id.btnLoansAccount).setOnClickListener {
            onAccountTypeSelected(AccountType.LOANS)
        }

        requireView().findViewById<MaterialButton>(R.id.btnInvestmentsAccount).setOnClickListener {
            onAccountTypeSelected(AccountType.INVESTMENTS)
        }
    }

}
