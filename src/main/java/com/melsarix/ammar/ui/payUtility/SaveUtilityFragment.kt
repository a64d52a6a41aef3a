/*
 * Form for saving a utility bill: the user picks a biller from a spinner, enters account name,
 * number and amount, and Save passes them to the view model. The spinner listener stores the
 * chosen biller in a field that the save click later reads. Save first runs valid(), which marks
 * each bad field on its TextInputLayout, and typing in a field clears that field's error. The save
 * call returns an observable resource: success pops this form off the activity's back stack and
 * returns to the list, and failure shows an error dialog.
 */
package com.melsarix.ammar.ui.payUtility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.R
import com.melsarix.ammar.data.AppPayBillBillers
import com.melsarix.ammar.ui.payMerchants.BillListAdapter
import com.melsarix.ammar.utils.dialogs.DialogUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel
import melsarix.android.core.data.model.PayBillBiller
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.getIntValue
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.viewmodels.PayUtilityViewModel

class SaveUtilityFragment : Fragment() {

    /**
     * Resolved through Koin on first use, which is the first Save click that passes validation.
     */
    private val payUtilityViewModel by lazy { getViewModel<PayUtilityViewModel>() }

    /**
     * Holds the biller for the spinner row that was last selected.
     */
    private var biller: PayBillBiller? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_save_utility, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same list backs both the adapter and the selection lookup, so a spinner position
        // indexes straight into it.
        val availableBillers = AppPayBillBillers.getItems(requireContext())

        requireView().findViewById<Spinner>(R.id.spinnerBills).adapter = BillListAdapter(
            requireContext(),
            R.layout.item_pay_bill_spinner,
            availableBillers
        )

        requireView().findViewById<Spinner>(R.id.spinnerBills).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    selectedView: View?,
                    position: Int,
                    id: Long
                ) {
                    // For example, picking the third row gives position 2, which stores
                    // availableBillers[2].
                    biller = availableBillers[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }

        // Clearing the error on any edit removes a message left by a failed valid() as soon as the
        // user changes that field.
        requireView().findViewById<EditText>(R.id.etAccountNumber).onTextChanged {
            requireView().findViewById<TextInputLayout>(R.id.tilAccountNumber).error = null
        }

        requireView().findViewById<EditText>(R.id.etAccountName).onTextChanged {
            requireView().findViewById<TextInputLayout>(R.id.tilAccountName).error = null
        }

        requireView().findViewById<EditText>(R.id.et_account_amount).onTextChanged {
            requireView().findViewById<TextInputLayout>(R.id.tl_account_amount).error = null
        }

        requireView().findViewById<MaterialButton>(R.id.btnSave).setOnClickListener {

            if (valid()) {

                // Each valid click starts a new save call with its own observer, which is tied to
                // this fragment's lifecycle. States other than Success and Failure fall through to
                // the empty else branch.
                payUtilityViewModel.saveUtilityBill(
                    biller!!,
                    requireView().findViewById<EditText>(R.id.etAccountName).getTrimmedText(),
                    requireView().findViewById<EditText>(R.id.etAccountNumber).getTrimmedText(),
                    requireView().findViewById<EditText>(R.id.et_account_amount).getDoubleValue()
                ).observe(this) { resource ->
                    when (resource) {
                        is Resource.Success -> {
                            // Returns to the list at once, and the activity's back stack listener
                            // then restores the list title.
                            requireActivity().supportFragmentManager.popBackStackImmediate()
                        }
                        is Resource.Failure -> {
                            DialogUtils.displayError(
                                requireActivity(),
                                getString(R.string.failed),
                                resource.message
                            )
                        }
                        else -> {
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so all bad fields show their
     * errors together.
     */
    private fun valid(): Boolean {

        var valid = true

        if (requireView().findViewById<EditText>(R.id.etAccountName).getTrimmedText().isEmpty()) {
            valid = false
            requireView().findViewById<TextInputLayout>(R.id.tilAccountName).error =
                "Please enter an account name"
        }

        if (requireView().findViewById<EditText>(R.id.etAccountNumber).getTrimmedText().isEmpty()) {
            valid = false
            requireView().findViewById<TextInputLayout>(R.id.tilAccountNumber).error =
                getString(R.string.no_account_number_entered_error)
        }

        // The amount checks split on emptiness, so the amount field gets at most one message. An
        // empty amount gets the missing-amount error here.
        if (requireView().findViewById<EditText>(R.id.et_account_amount).getTrimmedText()
                .isEmpty()
        ) {
            valid = false
            requireView().findViewById<TextInputLayout>(R.id.tl_account_amount).error =
                getString(R.string.no_account_amount)

        }

        // A non-empty amount is read as an Int, and a value of 0 gets the zero-amount error
        // instead.
        if (requireView().findViewById<EditText>(R.id.et_account_amount).getTrimmedText()
                .isNotEmpty()
        ) {

            if (requireView().findViewById<EditText>(R.id.et_account_amount)
                    .getIntValue() == 0
            ) {
                valid = false
                requireView().findViewById<TextInputLayout>(R.id.tl_account_amount).error =
                    getString(R.string.zero_account_amount)
            }

        }

        // True only if no check above set valid to false.
        return valid

    }

}
