/*
 * Shows the user's accounts of one AccountType and, when one is tapped, opens a bottom sheet for
 * that account. Callers launch it through the companion's open, which puts a transaction type and
 * the account type into the intent. setUp reads both back before it builds the list and asks the
 * view model for accounts. Each fetch result drives the swipe-refresh spinner, the adapter's items
 * or a feedback message. For balance enquiry, a confirmation dialog comes between the tap and the
 * bottom sheet.
 */
package com.melsarix.ammar.ui.selected_acc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsarix.ammar.R
import com.melsarix.ammar.utils.BaseRecyclerViewAdapter
import com.melsarix.ammar.utils.dialogs.DialogUtils

import java.util.Locale

import ke.co.centrino.ig_sacco_v2.ui.selected_acc.SelcectedAccBottomFragment

import kotlinx.android.synthetic.main.activity_selected_account.*
import kotlinx.android.synthetic.main.item_accounts.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel

import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Resource
import melsarix.android.core.viewmodels.BalanceEnquiryViewModel

class SelectedAccount : AppCompatActivity() {

    private lateinit var selectedAccountType: AccountType
    private val balanceEnquiryViewModel : BalanceEnquiryViewModel by viewModel()
    private lateinit var accountsAdapter: BaseRecyclerViewAdapter<Account>

    /**
     * Becomes 0 when the intent lacks the extra, and stays null only if there is no intent, which
     * onAccountSelected's non-null assertion would then reject.
     */
    private var transactionType: Int? = null //1 represents Balance Enquiry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selected_account)

        setUp()
    }

    private fun setUp() {

        this.transactionType = intent?.getIntExtra("transaction_type", 0)
        // The cast throws if the extra is missing or of another type, and it must run before the
        // title line and fetchAccs, which both read selectedAccountType.
        this.selectedAccountType = (intent?.getSerializableExtra("selected_acc_type") as AccountType)

        setSupportActionBar(toolbar_selected_accs)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The type name is lowercased, so INVESTMENTS gives "Select an investments account", and
        // every other type takes "a".
        supportActionBar?.title = "Select ${if(selectedAccountType == AccountType.INVESTMENTS) "an" else "a"} ${selectedAccountType.name.lowercase(Locale.getDefault())} account"
        setUpRv()
        fetchAccs()
    }

    private fun setUpRv() {

        // The binder runs for each row and captures that row's Account, so the click listener set
        // below acts on the account the row shows.
        accountsAdapter = BaseRecyclerViewAdapter(R.layout.item_accounts) { item: Account ->

            tv_account_name.text = item.productDescription
            tv_account_number.text = item.accountNumber


            ll_accounts.setOnClickListener {
                        // Only balance enquiry asks for confirmation first, and any other
                        // transaction type opens the bottom sheet right away.
                        if (transactionType == BALANCE_ENQUIRY){
                            DialogUtils.displayConfirmation(this@SelectedAccount, getString(R.string.confirmation),
                                message = "Enquire the balance for account ${item.productDescription}",
                                positiveButtonText = "Enquire",
                                positiveClicked = {
                                    onAccountSelected(item)
                                }
                            )
                        }else{
                            onAccountSelected(item)
                        }

            }

        }

        rv_selected_accs.layoutManager =
            LinearLayoutManager(this , RecyclerView.VERTICAL , false)
        rv_selected_accs.adapter = accountsAdapter

    }


    fun onAccountSelected(item: Account) {
        val bottomFragment =
            SelcectedAccBottomFragment.newInstance(item, transactionType!!, selectedAccountType)
        bottomFragment.show(supportFragmentManager, "selected_acc")
    }

    private fun fetchAccs() {

        // The observer is tied to this activity's lifecycle, so updates stop once it is destroyed.
        balanceEnquiryViewModel
            .getAccountsV2(selectedAccountType)
            .observe(this){
                when(it){
                    is Resource.Loading -> sr_selected_accs.isRefreshing = true
                    is Resource.Failure -> {
                        sr_selected_accs.isRefreshing = false
                        setFeedback(it.message)
                    }
                    is Resource.Success -> {

                        sr_selected_accs.isRefreshing = false
                        // An empty list returns before setItems, so the adapter keeps whatever
                        // items it held before and only the message changes.
                        if(it.data.isEmpty()){
                            setFeedback("You do not have any ${selectedAccountType.name.lowercase()} accounts")
                            return@observe
                        }

                        accountsAdapter.setItems(it.data)

                    }
                }
        }
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // The home action is still passed to super, and super's result is returned.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val BALANCE_ENQUIRY = 1
        const val DEPOSIT = 2
        fun open(
            context: Context,
            transactionType: Int,
            selectedAccType: AccountType
        ) {
            // The extra keys must match the ones setUp reads, and the account type travels as a
            // Serializable.
            Intent(context, SelectedAccount::class.java).run {
                putExtra("transaction_type", transactionType)
                putExtra("selected_acc_type", selectedAccType)

                context.startActivity(this)
            }
        }
    }

    private fun setFeedback(message: String) {
        // Nothing in this class hides the feedback layout again, so it stays visible even after a
        // later successful fetch.
        this.layout_empty_transactions.visibility = View.VISIBLE

        this.tv_transactions_empty_message.text = message
    }


}
