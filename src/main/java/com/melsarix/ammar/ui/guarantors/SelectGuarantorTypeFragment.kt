/*
 * Lets the user pick between two guarantorship views and shows the result of each. The "loans
 * guaranteed" button fetches data from GuarantorsViewModel and shows it in a success dialog. The
 * "my guarantors" button loads loan accounts from BalanceEnquiryViewModel and opens a bottom sheet
 * listing them. Both view models' loading flags drive one shared progress bar, which is wired up
 * before the buttons.
 */
package com.melsarix.ammar.ui.guarantors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.melsarix.ammar.R
import com.melsarix.ammar.ui.v2.fragments.channels.GuarantorAccBottomFragment
import com.melsarix.ammar.utils.dialogs.DialogUtils

import org.koin.androidx.viewmodel.ext.android.getViewModel

import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Resource
import melsarix.android.core.viewmodels.BalanceEnquiryViewModel
import melsarix.android.core.viewmodels.GuarantorsViewModel

class SelectGuarantorTypeFragment : Fragment() {
    /**
     * Resolved through Koin on first access, which is setupLoadingIndicator during onViewCreated.
     */
    private val guarantorsViewModel by lazy { getViewModel<GuarantorsViewModel>() }
    private val balanceEnquiryViewModel by lazy { getViewModel<BalanceEnquiryViewModel>() }

    lateinit var onTypeSelected: (type: GuarantorshipType) -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater.inflate(R.layout.fragment_select_guarantor_type, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLoadingIndicator()

        view.findViewById<Button>(R.id.btnLoansGuaranteed).setOnClickListener {
            onTypeSelectedHere(GuarantorshipType.GUARANTEED)
        }

        view.findViewById<Button>(R.id.btnMyGuarantors).setOnClickListener {
            onTypeSelectedHere(GuarantorshipType.MY_GUARANTORS)
        }
    }

    /**
     * GUARANTEED goes to the guaranteed-loans request; any other type falls through to the
     * loan-accounts flow.
     */
    private fun onTypeSelectedHere(type: GuarantorshipType) {
        if(type == GuarantorshipType.GUARANTEED)
            getLoansGuaranteed()
        else
            getLoanAccounts()
    }

    private fun getLoansGuaranteed() {
        guarantorsViewModel.getLoansGuaranteed().observe(this) {

            // Only Success and Failure are handled here; other states are left to the loading
            // observer.
            when(it) {
                is Resource.Success -> DialogUtils.displaySuccess(requireActivity(), getString(R.string.success), it.data)
                is Resource.Failure -> showError(it.message)
                else -> {}
            }

        }
    }

    private fun getLoanAccounts() {
        // The guard attaches a single observer however many times the button is tapped, so later
        // taps only re-issue the request below.
        if (!balanceEnquiryViewModel.accounts.hasObservers()) balanceEnquiryViewModel.accounts.observe(this) {

            when(it) {
                is Resource.Success -> {
                    val loanAccounts = it.data

                    // An empty list shows an information dialog instead of an empty bottom sheet.
                    if(loanAccounts.isEmpty())
                        DialogUtils.displayEmptyState(requireActivity(), "Information", "You do not have any loan accounts")
                    else
                        GuarantorAccBottomFragment
                            .newInstance(loanAccounts)
                            .show(childFragmentManager, "guarantor_frags")
                }
                is Resource.Failure -> showError(it.message)
                else -> {}
            }

        }

        // Issued after the observer is attached, so the result reaches it.
        balanceEnquiryViewModel.getAccounts(AccountType.LOANS)
    }

    /**
     * A null message is shown as an empty string.
     */
    private fun showError(message: String?, finishOnDismiss: Boolean = false) =
            DialogUtils.displayError(requireActivity(), getString(R.string.failed), message.orEmpty())

    private fun setupLoadingIndicator() {
        // Both loading streams set the same bar, so the last emission wins: true from one and then
        // false from the other hides it.
        guarantorsViewModel.loading.observe(this) {
            view!!.findViewById<ProgressBar>(R.id.pbLoading).setVisibility(if(it)  View.VISIBLE else View.GONE)
        }

        balanceEnquiryViewModel.loading.observe(this) {
            view!!.findViewById<ProgressBar>(R.id.pbLoading).setVisibility(if(it)  View.VISIBLE else View.GONE)
        }
    }
}
