/*
 * Presents a bottom sheet where the user picks an account category, lists that category's
 * accounts, and then either runs a balance enquiry or takes a deposit amount, depending on the
 * transaction type passed through the arguments. The class acts as its own click listener, and
 * onClick routes each view to a handler. Results return through the view model's LiveData streams
 * (accounts, loading, balance, deposit), which are observed from onViewCreated. Those observers
 * switch views inside three per-type panels (ll_savings_acc, ll_investments_acc, ll_loans_acc).
 * They pick the panel from the lateinit selectedAccountType, so that field must be assigned before
 * any of them fires, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.melsarix.ammar.ui.v2.fragments.balancy_inquiry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.selected_acc.SelectedAccount
import com.melsarix.ammar.utils.BaseRecyclerViewAdapter
import com.melsarix.ammar.utils.dialogs.DialogUtils

import kotlinx.android.synthetic.main.bottomfragment_accounts.*
import kotlinx.android.synthetic.main.bottomfragment_accounts.view.*
import kotlinx.android.synthetic.main.item_accounts.view.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.local.TransactionQuery
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.AccountType.INVESTMENTS
import melsarix.android.core.data.model.AccountType.LOANS
import melsarix.android.core.data.model.AccountType.SAVINGS
import melsarix.android.core.data.model.Balance
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.hideKeyboard
import melsarix.android.core.utils.getIntValue
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.viewmodels.BalanceEnquiryViewModel

/**
 * Implements View.OnClickListener itself so every clickable view can be registered with `this` and
 * dispatched in a single onClick.
 */
class AccountInquirySelectAccBottomFragment : BottomSheetDialogFragment(), View.OnClickListener {
    private lateinit var recyclerView: RecyclerView
    /**
     * Resolved lazily through Koin; its accounts, loading, balance and deposit LiveData drive the
     * UI through the observers set up in onViewCreated.
     */
    private val balanceEnquiryViewModel: BalanceEnquiryViewModel by viewModel()
    /**
     * Reassigned on each call to setupAccountsRecyclerView, so the adapter attached to a list is
     * always the newest one.
     */
    private lateinit var accountsAdapter: BaseRecyclerViewAdapter<Account>

    /**
     * Starts as BALANCE_ENQUIRY and is overwritten in onStart from the "transaction_type"
     * argument.
     */
    private var transactionType: Int = BALANCE_ENQUIRY
    companion object {
        const val BALANCE_ENQUIRY = 1
        const val DEPOSIT = 2

        /**
         * Stores the type under "transaction_type", the key onStart reads back; any value other
         * than BALANCE_ENQUIRY is treated as a deposit flow by onAccountSelected.
         */
        fun newInstance(transactionType: Int = BALANCE_ENQUIRY): BottomSheetDialogFragment {
            val bundle = Bundle().apply {
                putInt("transaction_type", transactionType)
            }

            val instance = AccountInquirySelectAccBottomFragment()
            instance.arguments = bundle

            return instance
        }
    }

    /**
     * Read by nearly every handler to choose which of the three panels to update.
     */
    private lateinit var selectedAccountType: AccountType
    /**
     * Set in onAccountSelected and later read by carryOutDeposit and displayBalance.
     */
    private lateinit var selectedAccount: Account
    /**
     * Receives the TransactionQuery built in displayBalance.
     */
    private val objectStorage: ObjectStorage by inject()

    /**
     * onStart runs after the dialog exists, so its window and decor view can be searched here.
     */
    override fun onStart() {
        super.onStart()
        stopOutsideClick()
        // get transaction type
        arguments?.let {
            // Bundle.getInt yields 0 when the key is missing, which matches neither constant and
            // therefore leads to the deposit branch in onAccountSelected.
            transactionType = it.getInt("transaction_type")
        }
    }

    private fun stopOutsideClick() {
        // touch_outside is the Material bottom sheet's scrim view; clearing its listener removes
        // the dismiss-on-tap behaviour.
        dialog?.let {
            // touches outside the sheet do nothing
            it.window?.decorView?.findViewById<View>(R.id.touch_outside)?.setOnClickListener(null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottomfragment_accounts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Click wiring comes first, then the four observers; each observer reads
        // selectedAccountType only when it emits.
        setUpClicks()
        setupAccountsObserver()
        setupLoadingIndicator()
        setupBalanceObserver()
        observeDepositResponse()
    }

    private fun setUpClicks() {
        cv_balance_investments.setOnClickListener(this)
        cv_balance_loans.setOnClickListener(this)
        cv_balance_savings.setOnClickListener(this)
        ib_accs_back.setOnClickListener(this)

        // deposit clicks
        ll_investments_acc.layout_deposit.btn_deposit.setOnClickListener(this)
        ll_loans_acc.layout_deposit.btn_deposit.setOnClickListener(this)
        ll_savings_acc.layout_deposit.btn_deposit.setOnClickListener(this)

        // setup text changed listeners on all amount text fields
        ll_investments_acc.layout_deposit.etAmount.onTextChanged {
            ll_investments_acc.layout_deposit.tilAmount.error = null
        }

        ll_loans_acc.layout_deposit.etAmount.onTextChanged {
            ll_loans_acc.layout_deposit.tilAmount.error = null
        }

        ll_savings_acc.layout_deposit.etAmount.onTextChanged {
            ll_savings_acc.layout_deposit.tilAmount.error = null
        }
    }

    override fun onClick(v: View) {
        // Starting the delayed transition before the visibility changes below animates them as one
        // layout change.
        TransitionManager.beginDelayedTransition(ll_balancy_inqury_accs)
        when (v) {
            // Back hides the button and every panel and brings the three category cards back.
            ib_accs_back -> {
                ib_accs_back.visibility = View.GONE
                ll_loans_acc.visibility = View.GONE
                ll_savings_acc.visibility = View.GONE
                ll_investments_acc.visibility = View.GONE

                cv_balance_savings.visibility = View.VISIBLE
                cv_balance_loans.visibility = View.VISIBLE
                cv_balance_investments.visibility = View.VISIBLE
            }

            // Each category card opens SelectedAccount with the current transaction type and that
            // card's account type.
            cv_balance_investments -> {
                openAccs(INVESTMENTS)
            }

            cv_balance_loans -> {
                openAccs(LOANS)
            }

            cv_balance_savings -> {
                openAccs(SAVINGS)
            }

            ll_savings_acc.layout_deposit.btn_deposit -> {
                carryOutDeposit()
            }

            ll_loans_acc.layout_deposit.btn_deposit -> {
                carryOutDeposit()
            }

            ll_investments_acc.layout_deposit.btn_deposit -> {
                carryOutDeposit()
            }
        }
    }

    /**
     * Order matters: the keyboard is hidden, the field is validated, and only a valid amount
     * reaches the confirmation dialog.
     */
    private fun carryOutDeposit() {
        requireActivity().hideKeyboard()
        if (checkWhichFieldsToValidate()) {
            DialogUtils.displayConfirmation(
                requireActivity() as AppCompatActivity,
                getString(R.string.confirmation),
                "Deposit KES ${getEnteredAmount()} to ${selectedAccountType.name} account ${selectedAccount.productDescription}",
                "Yes, deposit"
            ) {
                // getEnteredAmount is read again here, so the amount sent is the field's value at
                // the moment of confirmation.
                balanceEnquiryViewModel
                    .depositToAccount(selectedAccount, selectedAccountType, getEnteredAmount())
            }
        }
    }

    /**
     * Reads the amount from the deposit field of the selected type's panel, for example "500" in
     * the savings field gives 500; any other account type gives 0.
     */
    private fun getEnteredAmount(): Int {
        return when (selectedAccountType) {
            SAVINGS -> {
                ll_savings_acc.layout_deposit.etAmount.getIntValue()
            }
            INVESTMENTS -> {
                ll_investments_acc.layout_deposit.etAmount.getIntValue()
            }
            LOANS -> {
                ll_loans_acc.layout_deposit.etAmount.getIntValue()
            }
            else -> 0
        }
    }

    /**
     * Chooses the field pair for the selected type; any other type returns false, so no
     * confirmation is shown.
     */
    private fun checkWhichFieldsToValidate(): Boolean {
        return when (selectedAccountType) {
            SAVINGS -> {
                validateField(
                    ll_savings_acc.layout_deposit.tilAmount,
                    ll_savings_acc.layout_deposit.etAmount
                )
            }

            INVESTMENTS -> {
                validateField(
                    ll_investments_acc.layout_deposit.tilAmount,
                    ll_investments_acc.layout_deposit.etAmount
                )
            }

            LOANS -> {
                validateField(
                    ll_loans_acc.layout_deposit.tilAmount,
                    ll_loans_acc.layout_deposit.etAmount
                )
            }
            else -> false
        }
    }

    /**
     * The checks run in order (empty, below 10, above 70,000) and only the first failing one sets
     * its message, so the accepted range is 10 to 70,000 inclusive; "9.5" fails the minimum and
     * "70000" passes.
     */
    private fun validateField(tilAmount: TextInputLayout, etAmount: TextInputEditText): Boolean {
        tilAmount.run {
            // Because run is inline, each `return` inside the lambda returns from validateField
            // itself.
            when {
                etAmount.getTrimmedText().isEmpty() -> {
                    error = getString(R.string.no_amount_entered_error)
                    return false
                }

                etAmount.getDoubleValue() < 10 -> {
                    error = getString(R.string.amount_is_less_than_10_error)
                    return false
                }

                etAmount.getDoubleValue() > 70_000 -> {
                    error = getString(R.string.amount_is_greater_than_70k_error)
                    return false
                }
                else -> {
                    return true
                }
            }
        }
    }

    /**
     * Records the type before requesting accounts so the observers render into the matching panel.
     */
    private fun fetchAccounts(accType: AccountType) {
        ib_accs_back.visibility = View.VISIBLE
        selectedAccountType = accType
        balanceEnquiryViewModel.getAccounts(accType)
    }

    /**
     * Each row shows the product description and account number, and tapping it passes that row's
     * Account to onAccountSelected.
     */
    private fun setupAccountsRecyclerView() {
        // adapter
        accountsAdapter =
            BaseRecyclerViewAdapter(R.layout.item_accounts) { item ->
                val view = this
                view.tv_account_name.text = item.productDescription
                view.tv_account_number.text = item.accountNumber
                view.ll_accounts.setOnClickListener {
                    onAccountSelected(item)
                }
            }

        // Shows the selected panel's list and hides its empty and progress views, then points
        // recyclerView at that list.
        when (selectedAccountType) {
            SAVINGS -> {
                ll_savings_acc.rv_accounts.visibility = View.VISIBLE
                ll_savings_acc.layout_accs_empty.visibility = View.GONE
                ll_savings_acc.layout_accs_progress.visibility = View.GONE

                recyclerView = ll_savings_acc.rv_accounts
            }

            INVESTMENTS -> {
                ll_investments_acc.rv_accounts.visibility = View.VISIBLE
                ll_investments_acc.layout_accs_empty.visibility = View.GONE
                ll_investments_acc.layout_accs_progress.visibility = View.GONE

                recyclerView = ll_investments_acc.rv_accounts
            }

            LOANS -> {
                ll_loans_acc.rv_accounts.visibility = View.VISIBLE
                ll_loans_acc.layout_accs_empty.visibility = View.GONE
                ll_loans_acc.layout_accs_progress.visibility = View.GONE

                recyclerView = ll_loans_acc.rv_accounts
            }
        }
        // A vertical LinearLayoutManager and the fresh adapter are attached each time accounts
        // arrive.
        recyclerView.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = accountsAdapter
    }

    /**
     * The account is stored first because the later balance and deposit paths read selectedAccount
     * rather than this parameter.
     */
    private fun onAccountSelected(account: Account) {
        selectedAccount = account
        if (transactionType == BALANCE_ENQUIRY) {
            DialogUtils.displayConfirmation(
                requireActivity() as AppCompatActivity,
                getString(R.string.confirmation),
                "Enquire the balance for account ${account.productDescription}",
                "Enquire"
            ) {
                // The balance result arrives through setupBalanceObserver, which calls
                // displayBalance.
                balanceEnquiryViewModel.getBalance(account)
            }
        } else {
            displayEnterAmountToDepositField()
        }
    }

    /**
     * Hides all three lists, then shows only the selected type's deposit form while keeping the
     * other two hidden.
     */
    private fun displayEnterAmountToDepositField() {
        ll_loans_acc.rv_accounts.visibility = View.GONE
        ll_savings_acc.rv_accounts.visibility = View.GONE
        ll_investments_acc.rv_accounts.visibility = View.GONE

        when (selectedAccountType) {
            SAVINGS -> {
                ll_loans_acc.layout_deposit.visibility = View.GONE
                ll_savings_acc.layout_deposit.visibility = View.VISIBLE
                ll_investments_acc.layout_deposit.visibility = View.GONE
            }

            INVESTMENTS -> {
                ll_loans_acc.layout_deposit.visibility = View.GONE
                ll_savings_acc.layout_deposit.visibility = View.GONE
                ll_investments_acc.layout_deposit.visibility = View.VISIBLE
            }

            LOANS -> {
                ll_loans_acc.layout_deposit.visibility = View.VISIBLE
                ll_savings_acc.layout_deposit.visibility = View.GONE
                ll_investments_acc.layout_deposit.visibility = View.GONE
            }
        }
    }

    private fun setAccounts(list: List<Account>) {
        accountsAdapter.setItems(list)
    }

    private fun setupLoadingIndicator() {
        // Only true is handled; progress is hidden again by showError or
        // setupAccountsRecyclerView, which set it to GONE.
        balanceEnquiryViewModel.loading.observe(this) {
            if (it) {
                displayProgress()
            }
        }
    }

    /**
     * Hides the deposit form as well, so a pending request replaces whatever the panel was
     * showing.
     */
    private fun displayProgress() {
        when (selectedAccountType) {
            SAVINGS -> {
                ll_savings_acc.layout_accs_progress.visibility = View.VISIBLE
                ll_savings_acc.layout_accs_empty.visibility = View.GONE
                ll_savings_acc.rv_accounts.visibility = View.GONE
                ll_savings_acc.layout_deposit.visibility = View.GONE
            }

            INVESTMENTS -> {
                ll_investments_acc.layout_accs_progress.visibility = View.VISIBLE
                ll_investments_acc.layout_accs_empty.visibility = View.GONE
                ll_investments_acc.rv_accounts.visibility = View.GONE
                ll_investments_acc.layout_deposit.visibility = View.GONE
            }

            LOANS -> {
                ll_loans_acc.layout_accs_progress.visibility = View.VISIBLE
                ll_loans_acc.layout_accs_empty.visibility = View.GONE
                ll_loans_acc.rv_accounts.visibility = View.GONE
                ll_loans_acc.layout_deposit.visibility = View.GONE
            }
        }
    }

    private fun setupAccountsObserver() {
        balanceEnquiryViewModel.accounts.observe(this) { response ->
            when (response) {
                is Resource.Success -> {
                    // An empty list is shown as a message built from the lowercased enum name, for
                    // example SAVINGS gives "You do not have any savings accounts".
                    if (response.data.isEmpty()) {
                        showError("You do not have any ${selectedAccountType.name.toLowerCase()} accounts")
                    } else {
                        // The list must be set up before setAccounts, because
                        // setupAccountsRecyclerView creates the adapter that setAccounts fills.
                        setupAccountsRecyclerView()
                        setAccounts(response.data)
                    }
                }
                is Resource.Failure -> {
                    // show error message
                    showError(response.message)
                }
            }
        }
    }

    private fun setupBalanceObserver() {
        balanceEnquiryViewModel.balance.observe(this) { response ->
            when (response) {
                is Resource.Success -> {
                    // Only a successful balance reaches displayBalance; failures go to the panel's
                    // empty view.
                    displayBalance(response.data)
                }
                is Resource.Failure -> {
                    // show error message
                    showError(response.message)
                }
            }
        }
    }

    /**
     * The query is stored before navigating, and each of the three types maps to openAccs with
     * itself; other types store the query but do not navigate.
     */
    private fun displayBalance(data: Balance) {
        // store the transaction locally
        objectStorage.transactionQuery =
            TransactionQuery(
                selectedAccount.accountNumber,
                selectedAccount.productDescription,
                selectedAccountType.name,
                data.bookBalance,
                data.availableBalance
            )

        when (selectedAccountType) {
            SAVINGS -> openAccs(SAVINGS)
            INVESTMENTS -> openAccs(INVESTMENTS)
            LOANS -> openAccs(LOANS)
        }
    }

    /**
     * Forwards the activity, this sheet's transactionType and the given account type to
     * SelectedAccount.open.
     */
    private fun openAccs(accountType: AccountType) {
        SelectedAccount.open(
            requireActivity(),
            transactionType,
            accountType
        )
    }

    /**
     * Shows only the selected type's panel; any type other than savings or loans falls through to
     * the investments panel.
     */
    private fun whichAccLayoutToDisplay() {
        when (selectedAccountType) {
            SAVINGS -> {
                ll_savings_acc.visibility = View.VISIBLE
                ll_investments_acc.visibility = View.GONE
                ll_loans_acc.visibility = View.GONE
            }

            LOANS -> {
                ll_savings_acc.visibility = View.GONE
                ll_investments_acc.visibility = View.GONE
                ll_loans_acc.visibility = View.VISIBLE
            }

            else -> {
                ll_savings_acc.visibility = View.GONE
                ll_investments_acc.visibility = View.VISIBLE
                ll_loans_acc.visibility = View.GONE
            }
        }
    }

    private fun showError(message: String) {
        // The panel is made visible first so the message below is not written into a hidden
        // layout.
        whichAccLayoutToDisplay()
        when (selectedAccountType) {
            SAVINGS -> {
                ll_savings_acc.layout_accs_empty.visibility = View.VISIBLE
                ll_savings_acc.tv_transactions_empty_message.text = message
                ll_savings_acc.layout_accs_progress.visibility = View.GONE
                ll_savings_acc.rv_accounts.visibility = View.GONE
            }

            LOANS -> {
                ll_loans_acc.layout_accs_empty.visibility = View.VISIBLE
                ll_loans_acc.tv_transactions_empty_message.text = message
                ll_loans_acc.layout_accs_progress.visibility = View.GONE
                ll_loans_acc.rv_accounts.visibility = View.GONE
            }

            else -> {
                ll_investments_acc.layout_accs_empty.visibility = View.VISIBLE
                ll_investments_acc.tv_transactions_empty_message.text = message
                ll_investments_acc.layout_accs_progress.visibility = View.GONE
                ll_investments_acc.rv_accounts.visibility = View.GONE
            }
        }
    }

    private fun observeDepositResponse() {
        balanceEnquiryViewModel.deposit.observe(this) {
            when (it) {
                is Resource.Success -> {
                    // Both outcomes close the sheet first and then report the result through a
                    // dialog on the activity.
                    dismiss()
                    // The success dialog appears only when the response carries a non-null
                    // narration; otherwise the sheet closes silently.
                    it.data.narration?.let { message ->
                        DialogUtils.displaySuccess(
                            requireActivity(),
                            "Deposit request was a success",
                            message
                        )
                    }
                }
                is Resource.Failure -> {
                    dismiss()
                    DialogUtils.displayError(
                        requireActivity(),
                        "Error in processing your request",
                        it.message
                    )
                }
            }
        }
    }
}
