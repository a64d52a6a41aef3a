/*
 * Runs a two-step flow for requesting a mini statement. One of three buttons asks the view model
 * for accounts of a given type. The accounts observer then swaps the type-selection layout for an
 * account list. Tapping an account asks for confirmation before the statement request is sent. The
 * step field, set only by the two layout-switching methods, lets back navigation return from the
 * list to type selection instead of closing the screen.
 */
package com.melsarix.ammar.ui.miniStatement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.melsarix.ammar.R
import com.melsarix.ammar.utils.BaseRecyclerViewAdapter
import com.melsarix.ammar.utils.dialogs.DialogUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.enableInteraction
import melsarix.android.core.viewmodels.MiniStatementViewModel

class MiniStatementActivity : AppCompatActivity() {

    companion object {
        /**
         * Starts the screen with a bare intent and no extras, so every visit begins at account
         * type selection.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, MiniStatementActivity::class.java))
        }
    }

    // 1 = account type selection, 2 = account list
    private var step = 1
    /**
     * Koin supplies this view model lazily, scoped to this activity, so the loading and accounts
     * observers below all watch one instance.
     */
    private val miniStatementViewModel: MiniStatementViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mini_statement)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            title = getString(R.string.mini_statement)
            setDisplayHomeAsUpEnabled(true)
        }

        // Both observers are registered here, before any button can be clicked, so the first
        // account result always reaches the list.
        setupLoadingIndicator()
        setupAccountsRecyclerView()

        // The three buttons differ only in the account type passed. Each result comes back through
        // the accounts observer, not this listener.
        findViewById<MaterialButton>(R.id.btnSavingsAccount).setOnClickListener {
            miniStatementViewModel.getAccounts(AccountType.SAVINGS)
        }

        findViewById<MaterialButton>(R.id.btnLoansAccount).setOnClickListener {
            miniStatementViewModel.getAccounts(AccountType.LOANS)
        }

        findViewById<MaterialButton>(R.id.btnInvestmentsAccount).setOnClickListener {
            miniStatementViewModel.getAccounts(AccountType.INVESTMENTS)
        }
    }

    /**
     * On step 2, back only switches the visible layout; the adapter keeps its last list until the
     * next successful load replaces it.
     */
    override fun onBackPressed() {
        when (step) {
            1 -> super.onBackPressed()
            2 -> setUiToAccountTypesView()
        }
    }

    private fun setupLoadingIndicator() {
        // The progress bar's visibility follows the view model's loading flag, so this observer
        // hides it whenever loading turns false.
        miniStatementViewModel.loading.observe(this) { loading ->
            with(findViewById<ProgressBar>(R.id.pbLoading)) {
                visibility = if (loading) View.VISIBLE else View.GONE
            }
        }
    }

    private fun setupAccountsRecyclerView() {
        val accountsAdapter =
            BaseRecyclerViewAdapter<Account>(R.layout.item_account) { account ->
                val view = this
                view.findViewById<TextView>(R.id.tvAccountProductDescription).text =
                    account.productDescription
                view.findViewById<TextView>(R.id.tvAccountNumber).text =
                    account.accountNumber
                // The listener is set on each bind and captures that bind's account, so a reused
                // row always confirms for the account it currently shows.
                view.findViewById<MaterialCardView>(R.id.itemAccount).setOnClickListener {
                    DialogUtils.displayConfirmation(
                        this@MiniStatementActivity,
                        getString(R.string.confirmation),
                        getString(
                            R.string.request_mini_statement,
                            account.productDescription
                        ) + "?",
                        getString(R.string.request)
                    ) {
                        // Runs only from the dialog's confirm action; dismissing the dialog sends
                        // no request.
                        requestStatementForAccount(account)
                    }
                }
            }

        findViewById<RecyclerView>(R.id.rvAccounts).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvAccounts).adapter = accountsAdapter

        miniStatementViewModel.accounts.observe(this) { res ->
            when (res) {
                is Resource.Success -> {
                    // An empty successful list shows a dialog whose callback closes the whole
                    // activity. For example, choosing loans with no loan accounts ends the screen
                    // rather than returning to type selection.
                    if (res.data.isEmpty()) {
                        DialogUtils.displayEmptyState(
                            this,
                            "Information",
                            "No accounts found"
                        ) { finish() }
                    } else {
                        setUiToAccountsView()
                        accountsAdapter.setItems(res.data)
                    }
                }
                is Resource.Failure -> {
                    // On failure the step is left unchanged, so the user stays on whichever layout
                    // was showing.
                    showError(res.message)
                }
            }
        }
    }

    fun requestStatementForAccount(account: Account) {
        // Observes the LiveData returned for this request with the activity as lifecycle owner.
        // Results therefore stop arriving once the activity is destroyed.
        miniStatementViewModel.requestMiniStatement(account).observe(this) { res ->
            when (res) {
                is Resource.Success -> {
                    // Both branches re-enable interaction and hide the progress bar directly,
                    // leaving the screen in the same state whether the request succeeded or
                    // failed.
                    enableInteraction()
                    // The transition is begun before the visibility change so the progress bar's
                    // removal is animated.
                    TransitionManager.beginDelayedTransition(findViewById(R.id.rootMiniStatment))
                    findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                    DialogUtils.displaySuccess(
                        this,
                        getString(R.string.success),
                        res.data
                    )
                }
                is Resource.Failure -> {
                    enableInteraction()
                    TransitionManager.beginDelayedTransition(findViewById(R.id.rootMiniStatment))
                    findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                    showError(res.message)
                }
            }
        }
    }

    private fun showError(message: String) {
        // Every failure, whether from loading accounts or requesting a statement, shows the same
        // dialog title with the message from the resource.
        DialogUtils.displayError(
            this,
            getString(R.string.failed),
            message
        )
    }

    private fun setUiToAccountsView() {
        TransitionManager.beginDelayedTransition(findViewById(R.id.rootMiniStatment))
        // Setting step to 2 here is what makes back return to type selection instead of finishing.
        step = 2
        findViewById<LinearLayout>(R.id.layoutSelectAccountType).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutSelectAccount).visibility = View.VISIBLE
    }

    private fun setUiToAccountTypesView() {
        TransitionManager.beginDelayedTransition(findViewById(R.id.rootMiniStatment))
        // Resetting step to 1 lets the next back press fall through to the default behaviour.
        step = 1
        findViewById<LinearLayout>(R.id.layoutSelectAccountType).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutSelectAccount).visibility = View.GONE
    }
}
