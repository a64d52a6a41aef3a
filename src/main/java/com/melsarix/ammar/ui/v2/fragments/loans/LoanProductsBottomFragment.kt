/*
 * Shows a bottom sheet listing loan products from LoanViewModel and, when a product is tapped,
 * opens a further sheet chosen by the action this sheet was created with. newInstance puts the
 * action in the arguments, onCreate reads it back, and onViewCreated builds the list, watches the
 * loading flag, then watches the loans result and requests it. Three views share one area (the
 * list, the empty or error panel and the progress panel), and each state handler makes one of them
 * visible and hides the other two.
 */
package com.melsarix.ammar.ui.v2.fragments.loans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.loans.BorrowLoanFragment
import com.melsarix.ammar.utils.BaseRecyclerViewAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.LoanWithLimit
import melsarix.android.core.data.model.Resource
import melsarix.android.core.viewmodels.LoanViewModel

class LoanProductsBottomFragment : BottomSheetDialogFragment() {

    private lateinit var loansAdapter: BaseRecyclerViewAdapter<LoanWithLimit>
    private val loanViewModel: LoanViewModel by viewModel()
    /**
     * Starts as the loan-limit action but is replaced in onCreate by the value passed to
     * newInstance.
     */
    private var loanAction = LOAN_LIMIT_ACTION

    companion object {
        const val LOAN_LIMIT_ACTION = 1
        const val BORROW_LOAN_ACTION = 2
        const val REPAY_LOAN_ACTION = 3

        /**
         * The action should be one of the three constants above; any other value leaves card taps
         * doing nothing, since the click handler's when has no else branch.
         */
        fun newInstance(action: Int): BottomSheetDialogFragment {
            val bundle = bundleOf("action" to action)
            val fragment = LoanProductsBottomFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment has no arguments, so instances are meant to come from
        // newInstance.
        loanAction = arguments?.getInt("action")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_fragment_loan_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built before the observers start, so setLoanProducts can call
        // loansAdapter.setItems without hitting an uninitialised lateinit.
        setupLoansRecyclerView()
        setupLoadingIndicator()
        getLoanProducts()
    }

    private fun setupLoansRecyclerView() {
        // The binding lambda's receiver is the row view, so lookups run against that row.
        loansAdapter = BaseRecyclerViewAdapter<LoanWithLimit>(R.layout.item_loan_product) { item ->
            val view = this
            view.findViewById<TextView>(R.id.tv_loan_limit_number).text = item.loan.name
            view.findViewById<TextView>(R.id.tv_loan_limit_desc).text = item.loan.code
            // The label is the first character of the name, for example "Salary" gives "S".
            view.findViewById<TextView>(R.id.tv_loan_limit_label).text = item.loan.name?.get(0).toString()

            val loanProductView = view.findViewById<MaterialCardView>(R.id.cv_loan_product)

            loanProductView.setOnClickListener {
                // Follow-up sheets go through childFragmentManager, so they belong to this sheet
                // rather than to the host activity.
                when(loanAction) {
                    LOAN_LIMIT_ACTION -> {
                        // The limit sheet receives only the limit value, while the borrow and
                        // repay sheets receive the whole LoanWithLimit.
                        val bottomFragment = LoanLimitBottomFragment.newInstance(item.limit.loanLimit)
                        bottomFragment.show(childFragmentManager, "loan_limit")
                    }
                    BORROW_LOAN_ACTION -> {
                        val bottomFragment = BorrowLoanFragment.newInstance(item)
                        bottomFragment.show(childFragmentManager, "borrow_loan")
                    }
                    REPAY_LOAN_ACTION -> {
                        val bottomFragment = LoanRepayBottomFragment.newInstance(item)
                        bottomFragment.show(childFragmentManager, "_repay")
                    }
                }
            }
        }
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_loan_limits).apply {
            this.layoutManager = layoutManager
            adapter = loansAdapter
        }
    }

    private fun setupLoadingIndicator() {
        // Only a true value changes the views; false is ignored, and the result handlers below are
        // what hide the progress panel.
        loanViewModel.loading.observe(this) {
            if (it) {
                // Animates the visibility changes that follow within the sheet's root layout.
                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.rootFragmentLoanProducts))
                requireView().findViewById<View>(R.id.rv_loan_limits).visibility = View.GONE
                requireView().findViewById<View>(R.id.layout_loan_limit_empty).visibility = View.GONE
                requireView().findViewById<View>(R.id.layout_loan_limit_progress).visibility = View.VISIBLE
            }
        }
    }

    private fun getLoanProducts() {
        // The observer is registered before getAvailableLoans is called, so the result is not
        // missed; Resource types other than Success and Failure are ignored.
        loanViewModel.loans.observe(this) {
            when(it) {
                is Resource.Success<List<LoanWithLimit>> -> {
                    if (it.data.isEmpty()) {
                        // An empty success reuses the error panel with fixed text instead of
                        // showing an empty list.
                        showError("There are no loans products available")
                    } else {
                        setLoanProducts(it.data)
                    }
                }
                is Resource.Failure -> showError(it.message)
            }
        }

        // Starts the fetch whose outcome arrives through the loading and loans observers above.
        loanViewModel.getAvailableLoans()
    }

    private fun setLoanProducts(data: List<LoanWithLimit>) {
        TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.rootFragmentLoanProducts))
        requireView().findViewById<View>(R.id.rv_loan_limits).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layout_loan_limit_empty).visibility = View.GONE
        requireView().findViewById<View>(R.id.layout_loan_limit_progress).visibility = View.GONE
        loansAdapter.setItems(data)
    }

    private fun showError(message: String?) {
        TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.rootFragmentLoanProducts))
        requireView().findViewById<View>(R.id.rv_loan_limits).visibility = View.GONE
        requireView().findViewById<View>(R.id.layout_loan_limit_empty).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layout_loan_limit_progress).visibility = View.GONE

        // The message may be null, and the TextView then shows no text.
        requireView().findViewById<View>(R.id.layout_loan_limit_empty).findViewById<TextView>(R.id.tv_transactions_empty_message).text = message
    }
}
