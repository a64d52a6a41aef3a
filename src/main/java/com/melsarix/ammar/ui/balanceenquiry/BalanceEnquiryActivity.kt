/*
 * Runs a three-step balance enquiry: pick an account type, then an account, then view its balance,
 * with each step as one page of a view pager. The account-type page's callback asks the view model
 * for accounts. A non-empty result fills the accounts page and moves to step two, while an empty
 * one shows a dialog that finishes the activity. Choosing an account asks for confirmation before
 * the balance is requested, and a successful balance fills the values page. The step counter sets
 * the progress bar, the pager position and what back does.
 */
package com.melsarix.ammar.ui.balanceenquiry

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.transition.TransitionManager
import com.melsarix.ammar.R
import com.melsarix.ammar.utils.dialogs.DialogUtils
import com.melsarix.ammar.utils.simpleTextDialog
import kotlinx.android.synthetic.main.activity_balance_enquiry.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Resource
import melsarix.android.core.viewmodels.BalanceEnquiryViewModel

class BalanceEnquiryActivity : AppCompatActivity() {

    private val balanceEnquiryViewModel by viewModel<BalanceEnquiryViewModel>()

    /**
     * Lazy, so the lookup first runs in onCreate after super.onCreate, when the fragment manager
     * already holds any restored pages, and those are reused instead of new instances.
     */
    private val balanceAccountTypeFragment by lazy { restoredOr { BalanceAccountTypeFragment() } }
    private val balanceAccountsFragment by lazy { restoredOr { BalanceAccountsFragment() } }
    private val balanceValuesFragment by lazy { restoredOr { BalanceValuesFragment() } }

    /**
     * Current step from 1 to 3, where the page index is step - 1; it is not saved, so it starts
     * again at 1 after recreation.
     */
    private var step = 1
    private lateinit var selectedAccountType: AccountType
    private lateinit var selectedAccount: Account

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before the observers are registered, because LiveData may redeliver its latest
        // value and the accounts and balance handlers read these fields.
        savedInstanceState?.getSerializable("account_type")?.let { selectedAccountType = it as AccountType }
        savedInstanceState?.getParcelable<Account>("account")?.let { selectedAccount = it }

        setContentView(R.layout.activity_balance_enquiry)

        supportActionBar?.title = getString(R.string.balance_enquiry)

        supportFragmentManager.also { fm ->
            BalanceEnquiryViewPagerAdapter(fm).also { adapter ->
                adapter.setFragments(listOf(
                    balanceAccountTypeFragment,
                    balanceAccountsFragment,
                    balanceValuesFragment
                ))

                viewPagerBalance.adapter = adapter
                // With three pages, a limit of 2 keeps every page's view alive whatever page is
                // shown, so setAccounts and setBalance can write into pages that are not on
                // screen.
                viewPagerBalance.offscreenPageLimit = 2
            }
        }

        setupLoadingIndicator()
        setupAccountsObserver()
        setupBalanceObserver()
    }

    // The page the fragment manager restored after a recreation, else a new one
    private inline fun <reified T : Fragment> restoredOr(create: () -> T): T =
        supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull() ?: create()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A lateinit field throws if it is read before assignment, so each one is saved only once
        // a selection has set it.
        if (::selectedAccountType.isInitialized) outState.putSerializable("account_type", selectedAccountType)
        if (::selectedAccount.isInitialized) outState.putParcelable("account", selectedAccount)
    }

    override fun onBackPressed() {
        // Back moves one step toward the start, and only step 1 leaves the activity.
        when (step) {
            1 -> super.onBackPressed()
            2 -> setUiToAccountTypesView()
            3 -> setUiToAccountsView()
        }
    }

    /**
     * Also called for fragments restored during recreation, so their callbacks are wired to this
     * activity instance.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        when (fragment) {
            is BalanceAccountTypeFragment -> {
                fragment.apply {
                    // The type is stored before fetching, because the accounts observer names it
                    // in the empty-state message.
                    onAccountTypeSelected = {
                        selectedAccountType = it
                        balanceEnquiryViewModel.getAccounts(it)
                    }
                }
            }

            is BalanceAccountsFragment -> {
                fragment.apply {
                    // The account is stored before confirmation because the balance observer
                    // passes it to the values page, and the balance is only requested if the user
                    // confirms.
                    onAccountSelected = {
                        selectedAccount = it
                        val title = this@BalanceEnquiryActivity.getString(R.string.confirmation)
                        val message = "Enquire the balance for account ${it.productDescription}"
                        val actionTitle = "Enquire"
                        DialogUtils.displayConfirmation(
                            activity = this@BalanceEnquiryActivity,
                            title = title,
                            message = message,
                            positiveButtonText = actionTitle
                        ) {
                            balanceEnquiryViewModel.getBalance(it)
                        }
                    }
                }
            }
        }
    }

    private fun setupLoadingIndicator() {
        // Each change animates the root layout, so the progress bar's visibility change is
        // transitioned.
        balanceEnquiryViewModel.loading.observe(this) { loading ->
            TransitionManager.beginDelayedTransition(rootBalanceEnquiry)

            pbLoading.visibility = when {
                loading -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    private fun showError(message: String) {
        val title = getString(R.string.failed)
        val actionTitle = getString(R.string.ok)
        val alertDialog = simpleTextDialog(title, message, actionTitle)
        alertDialog.show(supportFragmentManager, "result")
    }

    private fun setupAccountsObserver() {
        balanceEnquiryViewModel.accounts.observe(this) {
            when (it) {
                is Resource.Success -> {

                    // Finishing on dismiss replaces an empty accounts page; for example, a type
                    // named CURRENT gives "No current accounts found".
                    if(it.data.isEmpty()) {
                        val title = "Accounts"
                        val message =
                            "No ${selectedAccountType.name.toLowerCase()} accounts found"
                        DialogUtils.displayEmptyState(
                            activity = this,
                            title = title,
                            message = message,
                            onDismiss = {
                                finish()
                            }
                        )
                    } else {
                        // The page is filled before the pager switches to it.
                        balanceAccountsFragment.setAccounts(it.data)
                        setUiToAccountsView()
                    }
                }
                is Resource.Failure -> {
                    // A failure shows a dialog but leaves the step and page unchanged.
                    showError(it.message)
                }
            }
        }
    }

    private fun setupBalanceObserver() {
        balanceEnquiryViewModel.balance.observe(this) {
            when (it) {
                is Resource.Success -> {
                    // This relies on both earlier steps having set selectedAccountType and
                    // selectedAccount.
                    balanceValuesFragment.setBalance(
                        accountType = selectedAccountType,
                        account = selectedAccount,
                        balance = it.data)
                    setUiToBalanceView()
                }
                is Resource.Failure -> {
                    showError(it.message)
                }
            }
        }
    }

    /**
     * The three setUi functions differ only in step; for example, step 2 sets progress 2 and page
     * index 1.
     */
    private fun setUiToAccountTypesView() {
        step = 1
        pbBalanceEnquiryStep.progress = step
        viewPagerBalance.currentItem = step - 1
    }

    private fun setUiToAccountsView() {
        step = 2
        pbBalanceEnquiryStep.progress = step
        viewPagerBalance.currentItem = step - 1
    }

    private fun setUiToBalanceView() {
        step = 3
        pbBalanceEnquiryStep.progress = step
        viewPagerBalance.currentItem = step - 1
    }

    /**
     * With this behaviour, only the page on screen is resumed, and off-screen pages stay started.
     */
    private class BalanceEnquiryViewPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val fragments: MutableList<Fragment> = mutableListOf()

        /**
         * This replaces the list without notifying the adapter, so it is called before the adapter
         * is attached to the pager.
         */
        fun setFragments(fragments: List<Fragment>) {
            with(this.fragments) {
                clear()
                addAll(fragments)
            }
        }

        override fun getItem(position: Int) = fragments[position]

        override fun getCount() = fragments.size
    }
}
