/*
 * Shows the user's saved utility bills in a list, with a loading spinner, an empty-state panel and
 * an add button whose action the host supplies through onAddClicked. onViewCreated wires the add
 * button and a row binder, then calls fetchUtilityBills, which observes the view model's LiveData
 * and switches between the loading, list, empty and error states. Each row's overflow menu offers
 * pay and delete, both behind a confirmation dialog. Pay opens a progress dialog that the payment
 * result closes, and delete reloads the list once the deletion LiveData emits.
 */
package com.melsarix.ammar.ui.payUtility

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melsarix.ammar.R
import com.melsarix.ammar.data.AppPayBillBillers
import com.melsarix.ammar.utils.BaseRecyclerViewAdapter
import com.melsarix.ammar.utils.dialogs.DialogUtils
import java.util.Locale
import kotlinx.android.synthetic.main.item_utility_bill.view.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import melsarix.android.core.data.local.entities.UtilityBillEntity
import melsarix.android.core.data.model.PayBillBiller
import melsarix.android.core.data.model.Resource
import melsarix.android.core.viewmodels.PayUtilityViewModel

class UtilityBillsListFragment : Fragment() {

    private val payUtilityViewModel: PayUtilityViewModel by lazy {
        getViewModel(PayUtilityViewModel::class)
    }

    /**
     * Set by the host; while it is null, tapping the add button does nothing.
     */
    var onAddClicked: (() -> Unit)? = null

    private lateinit var adapter: BaseRecyclerViewAdapter<UtilityBillEntity>

    /**
     * Built on first access through requireContext, so it must not be read before the fragment is
     * attached; the row binder reads it for every bound bill.
     */
    private val billers: List<PayBillBiller> by lazy {
        AppPayBillBillers.getItems(requireContext())
    }

    /**
     * Assigned only by displayProgressDialog, so dismissDialog must not run before it; each
     * payment replaces it with a new dialog.
     */
    private lateinit var progressDialog: ProgressDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_utility_bills_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener {
            onAddClicked?.invoke()
        }

        // Binds each bill row; the receiver is the row's item view
        adapter = BaseRecyclerViewAdapter(R.layout.item_utility_bill) { item ->
            val biller = billers.first { it.code == item.billerCode }
            imgBillIcon.setImageDrawable(biller.icon)
            tvAccountName.text = item.accountName
            tvAccountNumber.text = item.accountNumber
            tv_account_amount.text = "KES ${item.accountAmount}"
            imgMore.setOnClickListener {
                // The listener is set again on every bind, so a recycled row always opens the menu
                // for the bill it currently shows, anchored to its own overflow icon.
                showUtilityBillPopup(imgMore, item)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvUtilityBills).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvUtilityBills).adapter = adapter

        // Loads the list on first display; the delete flow calls this again to refresh.
        fetchUtilityBills()
    }

    private fun showUtilityBillPopup(view: View, item: UtilityBillEntity) {
        val popup = PopupMenu(requireContext(), view)
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_pay -> {
                    val message = "Carry out payment for account ${item.accountName} " +
                            "of amount KES ${item.accountAmount}"
                    val positiveButton = "Yes, pay"
                    DialogUtils.displayConfirmation(
                        activity as AppCompatActivity,
                        "Payment Confirmation",
                        message,
                        positiveButton
                    ) {
                        // The resource format string receives the account name and then the
                        // amount, formatted with the default locale.
                        val msg = String.format(
                            Locale.getDefault(),
                            getString(R.string.pay_utility_progress_message),
                            item.accountName,
                            item.accountAmount
                        )
                        // The dialog is shown before the request starts, and only a Success or
                        // Failure result dismisses it; any other emitted state leaves it open.
                        displayProgressDialog(msg)
                        // Each confirmed payment starts a new request with a new observer, tied to
                        // the fragment's lifecycle rather than its view's.
                        payUtilityViewModel.payUtility(
                            item.billerCode,
                            item.accountNumber,
                            item.accountAmount
                        ).observe(this) { result ->
                            when (result) {
                                is Resource.Success -> {
                                    dismissDialog()
                                    DialogUtils.displaySuccess(requireActivity(), getString(R.string.success), result.data)
                                }
                                is Resource.Failure -> {
                                    dismissDialog()
                                    DialogUtils.displayError(requireActivity(), getString(R.string.failed), result.message)
                                }
                            }
                        }
                    }
                }
                R.id.menu_delete -> {
                    val title = "Delete ${item.accountName}?"
                    val message = "Account ${item.accountName} of amount KES ${item.accountAmount} will be deleted"
                    val positiveButton = "Yes, delete"
                    DialogUtils.displayConfirmation(
                        activity as AppCompatActivity,
                        title,
                        message,
                        positiveButton
                    ) {
                        // The emitted value is ignored; any emission triggers a full reload of the
                        // list.
                        payUtilityViewModel.deleteUtilityBill(item).observe(this) {
                            fetchUtilityBills()
                        }
                    }
                }
            }
            // Returning true marks every menu click as handled.
            true
        }
        // The listener is already set, so the menu is fully wired before it is shown.
        popup.inflate(R.menu.utility_bill_menu)
        popup.show()
    }

    private fun displayProgressDialog(message: String) {
        // The dialog is attached to the activity rather than to the fragment's view.
        progressDialog = ProgressDialog(requireActivity())
        progressDialog.setMessage(message)
        progressDialog.show()
    }

    private fun dismissDialog() {
        progressDialog.dismiss()
    }

    private fun fetchUtilityBills() {
        // Every call adds another observer to the LiveData returned for this request, scoped to
        // the fragment's lifecycle.
        payUtilityViewModel.getUtilityBills().observe(this,
            { resource ->
                when (resource) {
                    is Resource.Loading -> {
                        // Animates the spinner's visibility change within the root layout.
                        TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.rootFragmentUtilityBillsList))
                        requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility =
                            View.VISIBLE
                    }
                    is Resource.Success -> {
                        TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.rootFragmentUtilityBillsList))
                        requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility =
                            View.GONE
                        val utilityBills = resource.data
                        // Null and empty data are treated alike. The adapter is not updated in
                        // this branch, so it keeps its last items while the list is hidden.
                        if (utilityBills.isNullOrEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.rvUtilityBills).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.llNoBills).visibility =
                                View.VISIBLE
                        } else {
                            // Items are handed to the adapter before the list is made visible, so
                            // it appears with current data.
                            adapter.setItems(utilityBills)
                            requireView().findViewById<LinearLayout>(R.id.llNoBills).visibility =
                                View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rvUtilityBills).visibility =
                                View.VISIBLE
                        }
                    }
                    is Resource.Failure -> {
                        // The spinner is hidden without a transition, and the list and empty panel
                        // keep whatever visibility they already had.
                        requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility =
                            View.GONE
                        DialogUtils.displayError(
                            activity as AppCompatActivity,
                            getString(R.string.failed),
                            resource.message
                        )
                    }
                }
            })
    }
}
