/*
 * A bottom sheet that shows one loan product with the member's limit and validates the amount
 * entered. It then either hands the loan and amount to a host callback or borrows through
 * LoanViewModel. The data comes from the newInstance arguments read in onCreate, or from
 * setLoanDetails, which redraws if the view exists. While its own request runs, showProgress swaps
 * the form for a spinner. The result is shown in a dialog on the activity.
 */
package com.melsarix.ammar.ui.loans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.R
import com.melsarix.ammar.utils.dialogs.DialogUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.Loan
import melsarix.android.core.data.model.LoanWithLimit
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.CurrencyFormat
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.viewmodels.LoanViewModel

/**
 * Borrow from a loan product up to the member's limit. A host that sets [setOnBorrow] does the borrowing
 * itself; otherwise the fragment borrows and shows the result.
 */
class BorrowLoanFragment : BottomSheetDialogFragment() {

    companion object {
        private const val DATA_KEY = "data"

        /**
         * Puts the data in arguments, so it comes back when the system recreates the fragment;
         * values given through setLoanDetails and setOnBorrow live only in fields.
         */
        fun newInstance(loanWithLimit: LoanWithLimit): BottomSheetDialogFragment {
            val bundle = Bundle().apply {
                putParcelable(DATA_KEY, loanWithLimit)
            }
            return BorrowLoanFragment().apply { arguments = bundle }
        }
    }

    /**
     * Set by setLoanDetails or read from arguments. While it is null, the labels keep their layout
     * text and the borrow button does nothing.
     */
    private var data: LoanWithLimit? = null
    /**
     * Not restored after the system recreates the fragment; when it is null the fragment borrows
     * by itself.
     */
    private var onBorrowListener: ((Loan, Double) -> Unit)? = null

    private val loanViewModel by viewModel<LoanViewModel>()

    fun setLoanDetails(loanWithLimit: LoanWithLimit) {
        data = loanWithLimit
        // Before the view exists, onViewCreated draws the details instead.
        if (view != null) showLoanDetails()
    }

    fun setOnBorrow(onBorrow: (Loan, Double) -> Unit) {
        onBorrowListener = onBorrow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A value given through setLoanDetails before onCreate takes priority over the arguments.
        if (data == null) {
            data = arguments?.getParcelable(DATA_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottomfrag_borrow_loan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoanDetails()

        val etAmount = view.findViewById<EditText>(R.id.et_borrow_loan)
        etAmount.onTextChanged {
            view.findViewById<TextInputLayout>(R.id.til_borrow_loan).error = null
        }

        view.findViewById<Button>(R.id.btn_borrow).setOnClickListener {
            val loanWithLimit = data ?: return@setOnClickListener
            if (valid(loanWithLimit)) {
                // Reads the same field that valid has just accepted as a number.
                val amount = etAmount.getDoubleValue()
                // Copied to a local because Kotlin cannot smart-cast a mutable property after the
                // null check.
                val onBorrow = onBorrowListener
                if (onBorrow != null) {
                    onBorrow(loanWithLimit.loan, amount)
                } else {
                    borrow(loanWithLimit.loan, amount)
                }
            }
        }
    }

    private fun showLoanDetails() {
        val loanWithLimit = data ?: return
        requireView().findViewById<TextView>(R.id.tv_borrow_loan_name).text = loanWithLimit.loan.name
        requireView().findViewById<TextView>(R.id.tv_borrow_loan_limit).text =
            "Your limit: ${CurrencyFormat.format(loanWithLimit.limit.loanLimit)}"
    }

    /**
     * Checks run in order: missing or non-numeric, below 10, then above the limit. The first
     * failing check sets the field error. E.g. with a limit of 5000, "4999.5" passes, "5000.01"
     * fails the limit, "9" fails the minimum and "abc" reports no amount.
     */
    private fun valid(loanWithLimit: LoanWithLimit): Boolean {
        val etAmount = requireView().findViewById<EditText>(R.id.et_borrow_loan)
        val tilAmount = requireView().findViewById<TextInputLayout>(R.id.til_borrow_loan)
        val amount = etAmount.getTrimmedText().toDoubleOrNull()
        return when {
            etAmount.getTrimmedText().isEmpty() || amount == null -> {
                tilAmount.error = getString(R.string.no_amount_entered_error)
                false
            }
            amount < 10 -> {
                tilAmount.error = getString(R.string.amount_is_less_than_10_error)
                false
            }
            // An amount equal to the limit passes; only a larger one is rejected.
            amount > loanWithLimit.limit.loanLimit -> {
                tilAmount.error = "Amount cannot be more than your limit of " +
                        CurrencyFormat.format(loanWithLimit.limit.loanLimit)
                false
            }
            else -> true
        }
    }

    private fun borrow(loan: Loan, amount: Double) {
        // Captured before the request, so the result dialogs still have a host after dismiss
        // removes the fragment.
        val activity = requireActivity()
        showProgress(true)
        // Observed with the view's lifecycle, so a result that arrives after the view is destroyed
        // is dropped. Loading is ignored because progress is already shown.
        loanViewModel.borrowLoan(loan, amount).observe(viewLifecycleOwner) { response ->
            when (response) {
                is Resource.Success -> {
                    showProgress(false)
                    // Closes only when shown as a dialog; when showsDialog is false the form stays
                    // in place and only leaves the progress state.
                    if (showsDialog) dismiss()
                    DialogUtils.displaySuccess(activity, activity.getString(R.string.success), response.data)
                }
                is Resource.Failure -> {
                    showProgress(false)
                    if (showsDialog) dismiss()
                    DialogUtils.displayError(activity, activity.getString(R.string.failed), response.message)
                }
                else -> {
                }
            }
        }
    }

    /**
     * The form and the progress layout are shown in turn: one is GONE whenever the other is
     * VISIBLE.
     */
    private fun showProgress(show: Boolean) {
        requireView().findViewById<View>(R.id.ll_borrow_loan).visibility =
            if (show) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.layout_borrow_loan_progress).visibility =
            if (show) View.VISIBLE else View.GONE
    }
}
