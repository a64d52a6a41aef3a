/*
 * Shows a bottom sheet where the user enters an amount to repay the loan passed in through the
 * fragment arguments. newInstance stores the LoanWithLimit in a bundle under "data", onCreate
 * reads it back, and onViewCreated shows the limit's book balance and wires up the repay button. A
 * tap runs valid() first, and only then calls LoanViewModel.repayLoan. That call returns LiveData
 * whose Success or Failure result dismisses the sheet and opens a result dialog. While the view
 * model's loading flag is true, the entry form is swapped for a progress layout.
 */
package com.melsarix.ammar.ui.v2.fragments.loans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melsarix.ammar.R
import com.melsarix.ammar.utils.dialogs.DialogUtils
import kotlinx.android.synthetic.main.bottomfrag_repay_loan.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.LoanWithLimit
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.CurrencyFormat
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.viewmodels.LoanViewModel

class LoanRepayBottomFragment : BottomSheetDialogFragment() {
    
    companion object {
        fun newInstance(loanWithLimit: LoanWithLimit): BottomSheetDialogFragment {
            val bundle = Bundle().apply {
                // The key "data" must match the one read back in onCreate.
                putParcelable("data", loanWithLimit)
            }
            
            return LoanRepayBottomFragment().apply { arguments = bundle }
        }
    }

    private lateinit var loan: LoanWithLimit

    private val loanViewModel by viewModel<LoanViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was built without newInstance, because either the
        // arguments or the parcel would be null.
        loan = arguments?.getParcelable("data")!!
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bottomfrag_repay_loan,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_loan_qualified.text = CurrencyFormat.format(loan.limit.bookBalance)
        // Clearing the error on every edit keeps a message from an earlier failed check from
        // staying under the field while the user corrects the amount.
        et_repay_loan.onTextChanged {
            til_repay_loan.error = null
        }
        observerLoadingState()
        btn_repay.setOnClickListener {
            if (valid()) {
               // Each tap that passes validation calls repayLoan again and starts observing the
               // LiveData it returns, with the fragment as lifecycle owner.
               loanViewModel.repayLoan(
                   loan, et_repay_loan.getDoubleValue())
                   .observe(this, {
                       when(it) {
                           is Resource.Success -> {
                               dismiss()
                               // A success whose narration is null only dismisses the sheet and
                               // shows no dialog.
                               it.data.narration?.let { narration ->
                                   DialogUtils.displaySuccess(
                                       requireActivity(),
                                       title = "Loan Repayment",
                                       message = narration
                                   )
                               }
                           }
                           is Resource.Failure -> {
                               dismiss()
                               DialogUtils.displayError(
                                   requireActivity(),
                                   title = "Loan Repayment",
                                   message = it.message
                               )
                           }
                       }
                   })
            }
        }
    }

    private fun observerLoadingState() {
        loanViewModel.loading.observe(this) { isLoading ->
            if (isLoading) {
                // Only the true case is handled; the form stays hidden until the sheet is
                // dismissed by a result.
                ll_repay_loan.visibility = View.GONE
                layout_borrow_progress.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The checks run in order and stop at the first one that fails, setting that message on the
     * text layout. For example, "5" fails the lower bound and "70000" passes because both
     * comparisons are strict.
     */
    private fun valid(): Boolean {
        return when {
            et_repay_loan.getTrimmedText().isEmpty() -> {
                til_repay_loan.error = getString(R.string.no_amount_entered_error)
                false
            }
            et_repay_loan.getDoubleValue() < 10 -> {
                til_repay_loan.error = getString(R.string.amount_is_less_than_10_error)
                false
            }
            et_repay_loan.getDoubleValue() > 70000 -> {
                til_repay_loan.error = getString(R.string.amount_is_greater_than_70k_error)
                false
            }
            
            else -> true
        }
    }
}
