/*
 * Collects a paybill number, account number and amount, and checks them locally before any request
 * is made. A tap on the pay button runs valid(), then payBill, which hides the keyboard and asks
 * for confirmation. Only after the user confirms does it call PayMerchantsViewModel.payToPaybill
 * and observe the returned Resource stream. Loading, Success and Failure states each go to a
 * handler that toggles screen interaction and the progress bar, then shows a dialog on the final
 * outcome.
 */
package com.melsarix.ammar.ui.payMerchants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import com.melsarix.ammar.R
import com.melsarix.ammar.utils.dialogs.DialogUtils
import kotlinx.android.synthetic.main.fragment_pay_bills.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.disableInteraction
import melsarix.android.core.utils.enableInteraction
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.utils.hideKeyboard
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.viewmodels.PayMerchantsViewModel

class PayBillFragment : Fragment() {

    /**
     * The Koin viewModel() delegate resolves the view model lazily, on first access, and scopes it
     * to this fragment.
     */
    private val payMerchantsViewModel: PayMerchantsViewModel by viewModel()

    lateinit var onPay: ((String, String, Double) -> Unit)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pay_bills, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each listener clears its field's error as soon as the user edits it, so a message from a
        // failed validation does not linger after a correction.
        etPayBillNumber.onTextChanged {
            tilPayBillNumber.error = null
        }
        etAccountNumber.onTextChanged {
            tilAccountNumber.error = null
        }
        etAmount.onTextChanged {
            tilAmount.error = null
        }

        // The fields are read again after validation passes, so the values submitted are the same
        // trimmed text that was checked.
        btnPay.setOnClickListener {
            if(valid()){
                val payBillNumber = etPayBillNumber.getTrimmedText()
                val accountNumber = etAccountNumber.getTrimmedText()
                val amount = etAmount.getDoubleValue()

                payBill(payBillNumber, accountNumber, amount)
            }
        }
    }

    /**
     * Every field is checked without stopping at the first failure, so all invalid fields show
     * their errors together. For example, a paybill number "1234" and an amount of 5 produce both
     * the invalid-paybill error and the under-10 error.
     */
    private fun valid(): Boolean {
        var isValid = true

        if(etPayBillNumber.getTrimmedText().isEmpty()){
            isValid = false
            tilPayBillNumber.error = getString(R.string.no_paybill_entered_error)
        }else if(etPayBillNumber.getTrimmedText().length < 5){
            isValid = false
            tilPayBillNumber.error = getString(R.string.invalid_paybill_number)
        }

        if(etAccountNumber.getTrimmedText().isEmpty()){
            isValid = false
            tilAccountNumber.error = getString(R.string.no_account_number_entered_error)
        }

        if(etAmount.getTrimmedText().isEmpty()){
            isValid = false
            tilAmount.error = getString(R.string.no_amount_entered_error)
        }else if(etAmount.getDoubleValue() < 10){
            isValid = false
            tilAmount.error = getString(R.string.amount_is_less_than_10_error)
        }else if(etAmount.getDoubleValue() > 999999){
            isValid = false
            tilAmount.error = getString(R.string.amount_is_greater_than_999k_error)
        }

        return isValid
    }

    private fun payBill(payBillNumber: String, accountNumber: String, amount: Double) {
        requireActivity().hideKeyboard()
        DialogUtils.displayConfirmation(requireActivity() as AppCompatActivity, getString(R.string.confirmation),
            "Pay Ksh. $amount to $payBillNumber for account $accountNumber?", getString(R.string.pay)){
            // The observer is registered only inside the confirmation callback, so nothing is sent
            // if the user cancels. The fragment is the lifecycle owner of that observer.
            payMerchantsViewModel.payToPaybill(payBillNumber, accountNumber, amount).observe(this, { resp->
                when(resp){
                    is Resource.Loading -> {
                        resourceLoading()
                    }

                    is Resource.Success -> {
                        resourceSuccess(resp.data)
                    }

                    is Resource.Failure -> {
                        resourceFailed(resp.message)
                    }
                }
            })
        }
    }

    /**
     * Interaction is restored before the error dialog is shown, so the user can retry.
     */
    private fun resourceFailed(message: String) {
        enableInteraction()
        // Animates the progress bar's visibility change inside rootLayout.
        TransitionManager.beginDelayedTransition(rootLayout)
        progressBar.visibility = View.GONE
        DialogUtils.displayError(requireActivity(), getString(R.string.failed), message)
    }

    private fun resourceSuccess(message: String) {
        enableInteraction()
        TransitionManager.beginDelayedTransition(rootLayout)
        progressBar.visibility = View.GONE
        DialogUtils.displaySuccess(requireActivity(), getString(R.string.success), message)
    }

    /**
     * Interaction is disabled while the request runs, which blocks further taps until Success or
     * Failure arrives.
     */
    private fun resourceLoading() {
        disableInteraction()
        TransitionManager.beginDelayedTransition(rootLayout)
        progressBar.visibility = View.VISIBLE
    }
}
