/*
 * Shows a bottom sheet for one account that either fetches and displays its balances or collects
 * and submits a deposit amount, depending on the transaction type it was created with. newInstance
 * packs the account, the transaction type and the account type into the arguments bundle, and
 * onCreate reads them back. onViewCreated attaches three observers to the view model and then
 * either requests the balance or reveals the deposit form. The layout holds four panels (balance,
 * deposit form, progress, empty/error), and showView keeps only one of them visible. A deposit
 * passes through keyboard hiding, amount validation and a confirmation dialog before the view
 * model is asked to deposit, and its result closes the sheet and opens a success or error dialog.
 */
package ke.co.centrino.ig_sacco_v2.ui.selected_acc

import android.content.Context
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.selected_acc.SelectedAccount
import com.melsarix.ammar.utils.dialogs.DialogUtils

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.getIntValue
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.viewmodels.BalanceEnquiryViewModel

class SelcectedAccBottomFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Supplies the loading, balance and deposit LiveData observed below, and carries out the
     * balance and deposit requests.
     */
    private val balanceEnquiryViewModel: BalanceEnquiryViewModel by viewModel()
    private val objectStorage: ObjectStorage by inject()

    private var transactionType = 0
    private lateinit var accData: Account
    private lateinit var selectedAccountType: AccountType

    companion object {
        fun newInstance(
            account: Account,
            transactionType: Int,
            selectedAccountType: AccountType
        ): SelcectedAccBottomFragment {
            // These keys must match the ones read back in onCreate.
            val args = Bundle()
            args.putParcelable("data", account)
            args.putInt("transaction_type", transactionType)
            args.putSerializable("selected_acc_type", selectedAccountType)
            val fragment = SelcectedAccBottomFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A tap outside the sheet no longer closes it, so the close button or a deposit result are
        // the ways this code dismisses it.
        this.dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read with !!, so the fragment must be built through newInstance; a
        // missing bundle or account throws here.
        this.transactionType = this.arguments!!.getInt("transaction_type")
        this.accData = this.arguments!!.getParcelable("data")!!
        this.selectedAccountType =
            arguments!!.getSerializable("selected_acc_type") as AccountType
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bfragment_selected_acc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.findViewById<TextView>(R.id.tv_acc_name)?.text = accData.productDescription
        this.view?.findViewById<ImageButton>(R.id.ib_close_acc)?.setOnClickListener(this)
        this.view?.findViewById<MaterialButton>(R.id.btn_deposit)?.setOnClickListener(this)

        // All three observers use the fragment itself as lifecycle owner and are attached before
        // the balance request below is issued.
        setupLoadingIndicator()
        setupBalanceObserver()
        observeDepositResponse()

        // type 1 loads the balance, anything else shows the deposit form
        if (transactionType == SelectedAccount.BALANCE_ENQUIRY) {
            balanceEnquiryViewModel.getBalance(accData)
        } else {
            showView(this.view?.findViewById(R.id.layout_acc_deposit)!!)
        }
    }

    private fun setupLoadingIndicator() {
        // Only a true value changes the panel; false does nothing, so the progress panel stays
        // until a balance or error result replaces it.
        balanceEnquiryViewModel.loading.observe(this, { isLoading ->
            if (isLoading) {
                showView(this.view?.findViewById(R.id.layout_accs_progress)!!)
            }
        })
    }

    private fun showView(view: View) {
        // The visibility changes inside layout_accs are animated; all four panels are hidden first
        // and the requested one is shown last, so passing any one of them leaves exactly that
        // panel visible.
        TransitionManager.beginDelayedTransition(this.view?.findViewById(R.id.layout_accs))
        this.view?.findViewById<LinearLayout>(R.id.layoutBalance)?.visibility = View.GONE
        this.view?.findViewById<ScrollView>(R.id.layout_acc_deposit)?.visibility = View.GONE
        this.view?.findViewById<View>(R.id.layout_accs_progress)?.visibility = View.GONE
        this.view?.findViewById<View>(R.id.layout_accs_empty)?.visibility = View.GONE

        view.visibility = View.VISIBLE
    }


    private fun showError(message: String) {
        // The message goes into the empty-state panel, which is shown first.
        showView(this.view?.findViewById(R.id.layout_accs_empty)!!)
        this.view?.findViewById<TextView>(R.id.tv_transactions_empty_message)!!.text = message
    }

    private fun setupBalanceObserver() {
        balanceEnquiryViewModel.balance.observe(this, { resource ->
            if (resource is Resource.Success) {
                showView(this.view?.findViewById(R.id.layoutBalance)!!)
                // Both balances are written as text straight from the response data, in the order
                // available then book balance.
                this.view?.findViewById<LinearLayout>(R.id.layoutBalance)
                    ?.findViewById<TextView>(R.id.tvAvailableBalance)?.text =
                    resource.data.availableBalance
                this.view?.findViewById<LinearLayout>(R.id.layoutBalance)
                    ?.findViewById<TextView>(R.id.tvLoanBookBalance)?.text =
                    resource.data.bookBalance
            } else if (resource is Resource.Failure) {
                showError(resource.message)
            }

        })
    }

    private fun observeDepositResponse() {
        balanceEnquiryViewModel.deposit.observe(this, { resource ->
            if (resource is Resource.Success) {
                // The sheet is closed on both outcomes; a success whose narration is null closes
                // it without showing any dialog.
                dismiss()
                resource.data.narration?.let {
                    DialogUtils.displaySuccess(
                        requireActivity(),
                        "Deposit request was a success",
                        it
                    )
                }
            } else if (resource is Resource.Failure) {
                dismiss()
                DialogUtils.displayError(
                    requireActivity(),
                    "Error in processing your request",
                    resource.message
                )
            }
        })
    }

    private fun validateField(
        tilAmount: TextInputLayout,
        etAmount: TextInputEditText
    ): Boolean {

        // The checks run in order and stop at the first failure: empty text, then below 10, then
        // above 70000, each setting its own error on the layout. The bounds are inclusive, so 10
        // and 70000 pass, while 9.99 and 70000.5 fail.
        val amountText = etAmount.getTrimmedText()
        if (amountText.isEmpty()) {
            tilAmount.error = getString(R.string.no_amount_entered_error)
            return false
        } else if (etAmount.getDoubleValue() < 10) {
            tilAmount.error = getString(R.string.amount_is_less_than_10_error)
            return false
        } else if (etAmount.getDoubleValue() > 70000) {
            tilAmount.error = getString(R.string.amount_is_greater_than_70k_error)
            return false
        }
        return true

    }


    private fun carryOutDeposit() {

        //hiding keyboard
        val inputManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden before validation, so it is hidden even when the amount is then
        // rejected.
        inputManager.hideSoftInputFromWindow(view?.windowToken, 0)

        if (!validateField(
                view?.findViewById(R.id.tilAmount)!!,
                view?.findViewById(R.id.etAmount)!!
            )
        ) {
            return
        }

        // Nothing is sent until the positive button is clicked. At that moment the amount is read
        // from the field again as an integer, while validation used the double value. The account
        // type name is lower-cased for the message.
        DialogUtils.displayConfirmation(
            requireActivity() as AppCompatActivity,
            getString(R.string.confirmation),
            "Deposit KES ${view?.findViewById<EditText>(R.id.etAmount)!!
                .getIntValue()} " + "to ${selectedAccountType.name.toLowerCase()} account ${accData.productDescription}",
            positiveButtonText = "Yes, deposit",
            positiveClicked = {
                balanceEnquiryViewModel.depositToAccount(
                    account = accData,
                    selectedAccountType = selectedAccountType,
                    enteredAmount = view?.findViewById<EditText>(R.id.etAmount)!!.getIntValue()
                )
            }
        )
    }


    override fun onClick(v: View?) {
        // A click is matched by comparing the clicked view with views looked up by id; clicks from
        // any other view are ignored.
        if (v == this.view?.findViewById<View>(R.id.ib_close_acc)) {
            dismiss()
        } else if (v == this.view?.findViewById<View>(R.id.btn_deposit)) {
            carryOutDeposit()
        }
    }
}
