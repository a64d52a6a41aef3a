/*
 * Hosts one BorrowLoanFragment for the loan passed in the launching intent and turns its borrow
 * request into a confirmed call to the view model. start puts the LoanWithLimit into the intent
 * under LOAN_KEY, and onCreate reads it back before the fragment is added. onAttachFragment then
 * hands the fragment that loan and a callback that asks for confirmation before borrowLoan runs.
 */
package com.melsarix.ammar.ui.borrowLoan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.loans.BorrowLoanFragment
import com.melsarix.ammar.utils.dialogs.DialogUtils
import org.koin.android.ext.android.inject
import melsarix.android.core.data.model.Loan
import melsarix.android.core.data.model.LoanWithLimit
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.CurrencyFormat
import melsarix.android.core.utils.hideKeyboard
import melsarix.android.core.viewmodels.LoanViewModel

class BorrowLoanActivity : AppCompatActivity() {

    private lateinit var loanWithLimit: LoanWithLimit

    private val loanViewModel: LoanViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, since restoring state there can reattach a fragment and run
        // onAttachFragment, which needs this lateinit already set; launching without the extra
        // fails here.
        loanWithLimit = intent.extras!![LOAN_KEY] as LoanWithLimit
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_borrow_loan)

        // replace leaves only this new fragment in the container, even after recreation.
        supportFragmentManager.beginTransaction()
            .replace(R.id.rootActivityBorrowLoan, BorrowLoanFragment())
            .commit()
    }

    /**
     * Wiring on attach, not at construction, also covers fragments the system recreates.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is BorrowLoanFragment) {
            fragment.setLoanDetails(loanWithLimit)
            fragment.setOnBorrow { loan, amount ->
                hideKeyboard()
                DialogUtils.displayConfirmation(
                    this,
                    getString(R.string.confirmation),
                    "Are you sure you want to borrow ${CurrencyFormat.format(amount)}?",
                    "Borrow"
                ) { borrowLoan(loan, amount) }
            }
        }
    }

    private fun borrowLoan(loan: Loan, amount: Double) {
        // Each call adds a new observer tied to this activity; states other than Success and
        // Failure show nothing.
        loanViewModel.borrowLoan(loan, amount)
            .observe(this) { response ->
                if (response is Resource.Success) {
                    DialogUtils.displaySuccess(
                        this,
                        getString(R.string.success),
                        response.data
                    )
                } else if (response is Resource.Failure) {
                    DialogUtils.displayError(
                        this,
                        getString(R.string.failed),
                        response.message
                    )
                }
            }
    }

    companion object {
        private const val LOAN_KEY = "loan"

        fun start(context: Context, loanWithLimit: LoanWithLimit) {
            val intent = Intent(context, BorrowLoanActivity::class.java)
            // The key must match the one read back in onCreate.
            intent.putExtra(LOAN_KEY, loanWithLimit)
            context.startActivity(intent)
        }
    }
}
