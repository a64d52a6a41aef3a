/*
 * Shows the loans tab. Three cards each open the loan-products bottom sheet with a different
 * action, and a list shows the member's loan transactions under date headers. onViewCreated wires
 * the cards, creates the adapter and then starts a load; a pull to refresh loads again. Each load
 * observes the view model's data and switches between the spinner, the list and an empty-state
 * message by Resource state.
 */
package ke.co.centrino.ig_sacco_v2.ui.loans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melsarix.ammar.R
import com.melsarix.ammar.adapter.TransactionsAdapter
import com.melsarix.ammar.ui.v2.fragments.loans.LoanProductsBottomFragment
import com.melsarix.ammar.utils.parseDateTime
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.model.Transaction
import melsarix.android.core.viewmodels.LoanViewModel

/**
 * The main screen's loans tab: loan limit, borrow and repay through the loan products, and the member's
 * loan transactions
 */
class LoansFragment : Fragment(), View.OnClickListener {

    /**
     * lateinit: setUpRv sets it, and that must happen before any Success reaches
     * processTransactionData.
     */
    private lateinit var adapter: TransactionsAdapter
    /**
     * Obtained from Koin and scoped to this fragment.
     */
    private val loanViewModel: LoanViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_loans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.cv_loans_limit).setOnClickListener(this)
        view.findViewById<View>(R.id.cv_loans_borrow).setOnClickListener(this)
        view.findViewById<View>(R.id.cv_loans_repay).setOnClickListener(this)

        // setUpRv comes first because the observer's Success branch writes into the adapter.
        setUpRv()
        getLoanTransactions()
        // Each refresh calls getLoanTransactions again, which adds another observer on
        // viewLifecycleOwner.
        view.findViewById<SwipeRefreshLayout>(R.id.sr_loan_transactions).setOnRefreshListener {
            getLoanTransactions()
        }
    }

    override fun onClick(v: View?) {
        // v is null-checked because the interface allows null; ids other than the three cards are
        // ignored.
        when (v?.id) {
            R.id.cv_loans_limit -> openLoanProducts(LoanProductsBottomFragment.LOAN_LIMIT_ACTION)
            R.id.cv_loans_borrow -> openLoanProducts(LoanProductsBottomFragment.BORROW_LOAN_ACTION)
            R.id.cv_loans_repay -> openLoanProducts(LoanProductsBottomFragment.REPAY_LOAN_ACTION)
        }
    }

    private fun openLoanProducts(action: Int) {
        // childFragmentManager ties the sheet to this fragment, and the tag names it for lookup.
        LoanProductsBottomFragment.newInstance(action).show(childFragmentManager, "loan_products")
    }

    private fun setUpRv() {
        adapter = TransactionsAdapter()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_loan_transactions)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.adapter = adapter
    }

    private fun getLoanTransactions() {
        // The observer runs only while the view lifecycle is at least STARTED and is removed when
        // the view is destroyed, so requireView() works inside it.
        loanViewModel.getLoanTransactionsV2().observe(viewLifecycleOwner) { response ->
            val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.sr_loan_transactions)
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_loan_transactions)
            val emptyLayout = requireView().findViewById<View>(R.id.layout_loans_empty)
            when (response) {
                is Resource.Loading -> {
                    // Loading hides any earlier empty message but leaves the list as it was while
                    // the spinner shows.
                    emptyLayout.isVisible = false
                    refreshLayout.isRefreshing = true
                }
                is Resource.Success -> {
                    refreshLayout.isRefreshing = false
                    // A null list and an empty list both lead to the empty state.
                    if (response.data.transactions.isNullOrEmpty()) {
                        showEmptyState("You have no loan transactions")
                    } else {
                        emptyLayout.isVisible = false
                        recyclerView.isVisible = true
                        processTransactionData(response.data.transactions)
                    }
                }
                is Resource.Failure -> {
                    refreshLayout.isRefreshing = false
                    // A failure hides the list and shows the failure's message instead.
                    showEmptyState(response.message)
                }
            }
        }
    }

    // Builds the adapter list: a formatted date header followed by the transactions of that date
    private fun processTransactionData(transactions: List<Transaction>) {
        // Items mix String headers with Transaction rows, so the adapter must tell them apart by
        // type. For example, dates A, A, B give [A, t1, t2, B, t3]. A header already in the list
        // is not added again, so dates A, B, A put the third row under B.
        val items = mutableListOf<Any>()
        transactions.forEach {
            // A missing date gives an empty header. parseDateTime returns a date that does not
            // match its input pattern unchanged, so that text becomes the header.
            val date = it.transactionDate?.let { transactionDate ->
                parseDateTime(transactionDate, "yyyy-MM-dd'T'HH:mm:ss.SSS", "EEE, d MMM yyyy")
            } ?: ""
            if (!items.contains(date)) {
                items.add(date)
            }
            items.add(it)
        }
        adapter.setData(items)
    }

    /**
     * Hides the list, shows the empty layout and sets its text; the caller stops the spinner.
     */
    private fun showEmptyState(message: String) {
        requireView().findViewById<RecyclerView>(R.id.rv_loan_transactions).isVisible = false
        requireView().findViewById<View>(R.id.layout_loans_empty).isVisible = true
        requireView().findViewById<TextView>(R.id.tv_loans_empty_message).text = message
    }
}
