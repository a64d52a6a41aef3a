/*
 * Home screen that greets the stored user, shows today's date and a profile image, routes shortcut
 * taps to other screens, and lists the latest transactions grouped under date headers.
 * onViewCreated runs setUpUi, setUpRv and getLatestTransactions in that order. setUpRv must come
 * before any data arrives, because processTransactionData writes into the lateinit adapter it
 * creates. The Resource states emitted by the view model's LiveData decide which of the empty
 * layout, list, progress layout and swipe spinner are visible. Pull-to-refresh and the first load
 * both go through getLatestTransactions.
 */
package ke.co.centrino.ig_sacco_v2.ui.v2.fragments.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.card.MaterialCardView
import com.melsarix.ammar.R
import com.melsarix.ammar.adapter.TransactionsAdapter
import com.melsarix.ammar.ui.buyairtime.BuyAirtimeActivity
import com.melsarix.ammar.ui.profile.ProfileActivity
import com.melsarix.ammar.ui.send_to_bank.SendToBankActivity
import com.melsarix.ammar.ui.v2.fragments.balancy_inquiry.AccountInquirySelectAccBottomFragment
import com.melsarix.ammar.ui.withdrawmpesa.WithdrawMpesaActivity
import com.melsarix.ammar.utils.getCurrentDate
import com.melsarix.ammar.utils.parseDateTime

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.model.Transaction
import melsarix.android.core.utils.CircleImageView
import melsarix.android.core.viewmodels.HomeFragmentViewModel

class HomeFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned only in setUpRv; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: TransactionsAdapter
    /**
     * Both dependencies are resolved lazily through Koin the first time they are read, here first
     * inside setUpUi and getLatestTransactions.
     */
    private val objectStorage: ObjectStorage by inject()
    private val transactionsViewModel: HomeFragmentViewModel by viewModel()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpUi()
        setUpRv()
        getLatestTransactions()
        // The listener clears the spinner at once and then reloads; the Loading state that follows
        // turns the spinner back on.
        requireView().findViewById<SwipeRefreshLayout>(R.id.sr_transactions)
            .setOnRefreshListener {
                requireView().findViewById<SwipeRefreshLayout>(R.id.sr_transactions).isRefreshing =
                    false
                getLatestTransactions()
            }

    }

    private fun setUpRv() {
        adapter = TransactionsAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_latest_transactions).layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_latest_transactions).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_latest_transactions).animate()
    }

    private fun getLatestTransactions() {
        // Loading hides the empty layout, list and progress layout and shows only the swipe
        // spinner; Success stops the spinner and shows either the list or the empty state; Failure
        // stops the spinner and shows the empty layout with the response message instead of the
        // list.
        transactionsViewModel.getTransactions().observe(this) { response ->
            when (response) {
                is Resource.Loading -> {
                    requireView().findViewById<View>(R.id.layout_empty_transactions).isVisible = false
                    requireView().findViewById<RecyclerView>(R.id.rv_latest_transactions).isVisible =
                        false
                    requireView().findViewById<View>(R.id.layout_progress).isVisible = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.sr_transactions).isRefreshing =
                        true
                }
                is Resource.Success -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.sr_transactions).isRefreshing =
                        false
                    requireView().findViewById<View>(R.id.layout_progress).isVisible = false
                    // A null list and an empty list both lead to the empty state.
                    if (response.data.transactions.isNullOrEmpty()) {
                        displayEmptyState()
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rv_latest_transactions).isVisible =
                            true
                        processTransactionData(response.data.transactions)
                    }
                }
                is Resource.Failure -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.sr_transactions).isRefreshing =
                        false
                    // The empty layout is reused for errors, so its message view carries the
                    // failure text.
                    requireView().findViewById<View>(R.id.layout_empty_transactions).isVisible = true
                    requireView().findViewById<TextView>(R.id.tv_transactions_empty_message).text =
                        response.message
                    requireView().findViewById<RecyclerView>(R.id.rv_latest_transactions).isVisible =
                        false
                    requireView().findViewById<View>(R.id.layout_progress).isVisible = false
                }
            }
        }
    }

    // Builds the adapter list: a formatted date header followed by the transactions of that date
    private fun processTransactionData(transactions: List<Transaction>) {
        // Holds two kinds of entries: String date headers and Transaction objects, in display
        // order.
        val mutableList = mutableListOf<Any>()
        transactions.forEach {
            // A transaction with no date gets an empty header string, so all such transactions
            // share one header.
            val date = it.transactionDate?.let { transactionDate ->
                parseDateTime(
                    transactionDate,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "EEE, d MMM yyyy"
                )
            } ?: ""
            // A header is added only the first time its formatted date appears anywhere in the
            // list. With sorted input dated A, A, B the list becomes [A, t1, t2, B, t3].
            if (mutableList.contains(date)) {
                mutableList.add(it)
            } else {
                mutableList.add(date)
                mutableList.add(it)
            }
        }
        // Replaces the adapter contents with the newly built list on every successful load.
        adapter.setData(mutableList)
    }

    /**
     * Only swaps the empty layout and the list; the spinner and progress layout are already reset
     * by the caller.
     */
    private fun displayEmptyState() {
        requireView().findViewById<View>(R.id.layout_empty_transactions).isVisible = true
        requireView().findViewById<RecyclerView>(R.id.rv_latest_transactions).isVisible = false
    }

    private fun setUpUi() {
        // Greeting and date are filled only when a user is stored; otherwise the layout's own text
        // stays.
        val user = objectStorage.user
        if (user != null) {
            requireView().findViewById<TextView>(R.id.tv_home_name).text =
                getString(R.string.welcome_username, user.fullName)
            requireView().findViewById<TextView>(R.id.tv_home_date).text = getCurrentDate()
        }
        // The profile image is loaded from the stored URI string and skipped when that string is
        // empty.
        if (objectStorage.userProfileImage != "") {
            val imageUri = Uri.parse(objectStorage.userProfileImage)
            requireView().findViewById<CircleImageView>(R.id.cv_home).setImageURI(imageUri)
        }
        // All six tappable views share this fragment as listener, so every tap goes through
        // onClick.
        requireView().findViewById<LinearLayout>(R.id.ll_home_balancy_inquiry).setOnClickListener(this)
        requireView().findViewById<MaterialCardView>(R.id.cv_withdraw_mpesa).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_home_deposit).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_home_buy_airtime).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_home_send_to_bank).setOnClickListener(this)
        requireView().findViewById<CircleImageView>(R.id.cv_home).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch compares the tapped view with a fresh lookup of a view by id; a view
        // matching no branch, or a null view, does nothing.
        when (v) {
            requireView().findViewById<View>(R.id.ll_home_balancy_inquiry) -> {
                // Balance enquiry and deposit open the same account-selection bottom sheet and
                // differ only in the transaction type passed to it.
                openAccountsSelection(AccountInquirySelectAccBottomFragment.BALANCE_ENQUIRY)
            }
            requireView().findViewById<View>(R.id.cv_withdraw_mpesa) -> {
                openWithdrawToMpesaFragments()
            }
            requireView().findViewById<View>(R.id.ll_home_deposit) -> {
                openAccountsSelection(AccountInquirySelectAccBottomFragment.DEPOSIT)
            }
            requireView().findViewById<View>(R.id.ll_home_buy_airtime) -> {
                BuyAirtimeActivity.open(requireActivity())
            }
            requireView().findViewById<View>(R.id.cv_home) -> {
                startActivity(Intent(context, ProfileActivity::class.java))
            }
            requireView().findViewById<View>(R.id.ll_home_send_to_bank) -> {
                SendToBankActivity.open(requireActivity())
            }
        }
    }

    private fun openWithdrawToMpesaFragments() {
        startActivity(Intent(context, WithdrawMpesaActivity::class.java))
    }


    private fun openAccountsSelection(transactionType: Int) {
        // Shown through childFragmentManager under the tag "accs", so the sheet belongs to this
        // fragment rather than the activity.
        AccountInquirySelectAccBottomFragment.newInstance(transactionType)
            .show(childFragmentManager, "accs")
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all its data comes from injected storage and the
         * view model.
         */
        fun newInstance(): Fragment = HomeFragment()
    }
}
