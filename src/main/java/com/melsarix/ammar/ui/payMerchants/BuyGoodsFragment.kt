/*
 * Collects a till number and an amount, checks them, asks the user to confirm, and then runs the
 * purchase through PayMerchantsViewModel. Control flows from the pay button to valid(), then to
 * buyGoods(), and then to the confirmation dialog's callback. That callback starts the view-model
 * request and observes its Resource stream. Loading disables interaction and shows the progress
 * bar, while success or failure re-enables interaction, hides the bar and shows a result dialog.
 */
package com.melsarix.ammar.ui.payMerchants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager
import com.melsarix.ammar.R
import com.melsarix.ammar.utils.dialogs.DialogUtils
import kotlinx.android.synthetic.main.fragment_buy_goods.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.disableInteraction
import melsarix.android.core.utils.enableInteraction
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.getIntValue
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.utils.hideKeyboard
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.viewmodels.PayMerchantsViewModel

class BuyGoodsFragment : Fragment() {

    private val payMerchantsViewModel: PayMerchantsViewModel by viewModel()

    /**
     * As a lateinit property, it must be assigned before it is read, or reading it throws.
     */
    lateinit var onPay: ((Int, Double) -> Unit)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_buy_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Typing in either field clears the error that valid() set on that field.
        etTillNumber.onTextChanged {
            tilTillNumber.error = null
        }

        etAmount.onTextChanged {
            tilAmount.error = null
        }

        // The text is parsed only after valid() passes, so getIntValue and getDoubleValue always
        // see non-empty input.
        btnPay.setOnClickListener {
            if (valid()) {
                val tillNumber: Int = etTillNumber.getIntValue()
                val amount: Double = etAmount.getDoubleValue()

                buyGoods(tillNumber, amount)
            }
        }
    }

    /**
     * Both fields are checked on every call, with no early return, so both errors can appear at
     * once. A till number of "1234" fails the length check. An amount must lie between 10 and
     * 999999 inclusive, so 9.99 and 1000000 fail while 10 and 999999 pass.
     */
    private fun valid(): Boolean {
        var valid = true

        if (etTillNumber.getTrimmedText().isEmpty()) {
            tilTillNumber.error = getString(R.string.no_till_number_entered_error)
            valid = false
        } else if (etTillNumber.getTrimmedText().length < 5) {
            tilTillNumber.error = "Please enter a valid till number"
            valid = false
        }

        if (etAmount.getTrimmedText().isEmpty()) {
            tilAmount.error = getString(R.string.no_amount_entered_error)
            valid = false
        } else if (etAmount.getDoubleValue() < 10) {
            tilAmount.error = getString(R.string.amount_is_less_than_10_error)
            valid = false
        } else if (etAmount.getDoubleValue() > 999999) {
            tilAmount.error = getString(R.string.amount_is_greater_than_999k_error)
            valid = false
        }

        return valid
    }

    private fun buyGoods(tillNumber: Int, amount: Double) {
        // The keyboard is hidden before the dialog opens so it does not cover the dialog.
        requireActivity().hideKeyboard()
        val observer: Observer<Resource<String>> =
            Observer { resource ->
                when (resource) {
                    is Resource.Loading -> resourceLoading()
                    is Resource.Success -> resourceSuccess(resource.data)
                    is Resource.Failure -> resourceFailed(resource.message)
                }
            }
        // Nothing is sent until displayConfirmation runs the trailing lambda, which is where the
        // request is made.
        DialogUtils.displayConfirmation(
            requireActivity() as AppCompatActivity,
            title = getString(R.string.confirmation),
            message = "Pay Ksh. $amount to $tillNumber?",
            positiveButtonText = getString(R.string.pay)
        ) {
            // Each time this runs, it starts a new request and observes it with the fragment as
            // lifecycle owner, so updates stop once that lifecycle is destroyed.
            payMerchantsViewModel.buyGoods(tillNumber, amount).observe(this, observer)
        }
    }


    /**
     * This undoes resourceLoading by re-enabling interaction and hiding the progress bar, and a
     * null message is shown as empty text.
     */
    private fun resourceFailed(message: String?) {
        enableInteraction()
        // Starting the transition before changing visibility makes the progress bar's hide
        // animate.
        TransitionManager.beginDelayedTransition(rootLayout)
        progressBar.visibility = View.GONE
        DialogUtils.displayError(
            requireActivity(),
            getString(R.string.failed),
            message.orEmpty()
        )
    }

    private fun resourceSuccess(message: String?) {
        enableInteraction()
        TransitionManager.beginDelayedTransition(rootLayout)
        progressBar.visibility = View.GONE
        DialogUtils.displaySuccess(
            requireActivity(),
            getString(R.string.success),
            message.orEmpty()
        )
    }

    /**
     * Interaction stays disabled until resourceSuccess or resourceFailed re-enables it.
     */
    private fun resourceLoading() {
        disableInteraction()
        TransitionManager.beginDelayedTransition(rootLayout)
        progressBar.visibility = View.VISIBLE
    }

}
