/*
 * An Android screen for sending an amount to a bank account. On creation it sets up the toolbar,
 * clears each field's error as soon as its text changes, and asks the view model for the bank
 * list, which fills both banksList and the dropdown adapter. Tapping send runs validate, which
 * marks every failing field. If all pass, it gives the amount, bank code, account name and account
 * number to the view model and shows a blocking progress dialog until the observed result arrives.
 * The bank code comes from matching the dropdown text to a name in banksList, so the list must
 * load before any send can pass validation.
 */
package com.melsarix.ammar.ui.send_to_bank

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.R
import com.melsarix.ammar.utils.dialogs.DialogUtils
import kotlinx.android.synthetic.main.activity_send_to_bank.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import melsarix.android.core.data.api.model.BanksResponseItem
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.getIntValue
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.viewmodels.SendToBankVM
import timber.log.Timber

class SendToBankActivity : AppCompatActivity() {

    /**
     * Resolved lazily, on first use in fetchBanks during onCreate.
     */
    private val vm by lazy { getViewModel<SendToBankVM>() }
    /**
     * Holds the most recently fetched banks; validate and getSelectedBankId read it to match the
     * chosen name.
     */
    private val banksList = arrayListOf<BanksResponseItem>()

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, SendToBankActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_to_bank)
        setSupportActionBar(tb_send_to_bank)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "Send To Bank"
        }

        // These listeners let an error set by validate disappear once the user edits that field.
        et_send_to_bank_acc_amount.onTextChanged { tl_send_to_bank_acc_amount.error = null }
        et_send_to_bank_acc_name.onTextChanged { tl_send_to_bank_acc_name.error = null }
        et_send_to_bank_acc_no.onTextChanged { tl_send_to_bank_acc_no.error = null }
        act_send_to_bank_banks.onTextChanged { atl_send_to_bank_banks.error = null }
        fetchBanks()
    }

    private fun fetchBanks() {
        // Resource states other than Success and Failure match no branch and leave the progress
        // bar visible.
        vm.getBanks().observe(this) {
            when (it) {
                is Resource.Success -> {
                    pb_send_to_bank_progress.visibility = View.GONE
                    setUpBanks(it.data)
                }
                is Resource.Failure -> {
                    pb_send_to_bank_progress.visibility = View.GONE
                    Timber.e(it.message)
                    DialogUtils.displayError(this, "Unable to fetch banks", it.message)
                }
            }
        }
    }

    /**
     * Scans every bank and keeps the code of the last one whose name equals the dropdown text,
     * returning 0 when none match; the !! operators throw if a bank's name or code is null.
     */
    private fun getSelectedBankId(): Int {
        var selectedBankId = 0
        for (bank in banksList) {
            if (bank.name!! == act_send_to_bank_banks.text.toString())
                selectedBankId = bank.code!!
        }
        return selectedBankId
    }

    private fun setUpBanks(data: List<BanksResponseItem>) {
        banksList.clear()
        banksList.addAll(data)
        // The dropdown lists names in the same order as data.
        val banks = data.map { it.name }
        val adapter = ArrayAdapter(this, R.layout.item_bank, banks)
        (atl_send_to_bank_banks.editText as? AutoCompleteTextView)?.setAdapter(adapter)
    }

    fun send(view: View) {
        // Nothing is sent and no dialog appears unless validate returns true.
        if (validate()) {
            val processingDialog = ProgressDialog(this).apply {
                setCancelable(false)
                setMessage("Processing your request...")
                show()
            }
            // Field values are read at the moment of the tap, and each tap starts a new request
            // with its own observer.
            vm.sendToBank(
                et_send_to_bank_acc_amount.getDoubleValue(),
                getSelectedBankId(), et_send_to_bank_acc_name.getTrimmedText(),
                et_send_to_bank_acc_no.getTrimmedText()
            )
                .observe(this) {
                    when (it) {
                        is Resource.Success -> {
                            processingDialog.dismiss()
                            DialogUtils.displaySuccess(this, "Success", it.data)
                            // Only amount, name and account number are cleared; the bank selection
                            // stays.
                            et_send_to_bank_acc_amount.setText(null)
                            et_send_to_bank_acc_name.setText(null)
                            et_send_to_bank_acc_no.setText(null)
                        }
                        is Resource.Failure -> {
                            processingDialog.dismiss()
                            DialogUtils.displayError(this, "Error", it.message)
                        }
                    }
                }
        }
    }

    /**
     * Every check runs rather than stopping at the first failure, so all invalid fields show their
     * errors together.
     */
    private fun validate(): Boolean {
        var isValid = true

        if (TextUtils.isEmpty(et_send_to_bank_acc_no.text)) {
            tl_send_to_bank_acc_no.error = "Enter recipient's account number"
            isValid = false
        } else if (et_send_to_bank_acc_no.getTrimmedText().length !in (4..15)) {
            tl_send_to_bank_acc_no.error = "Account number should be between 4 and 15"
            isValid = false
        }

        // Passes only on an exact name match with a fetched bank, so any text fails while
        // banksList is still empty.
        if (banksList.none { it.name == act_send_to_bank_banks.text.toString() }) {
            atl_send_to_bank_banks.error = "Select the recipient's bank"
            isValid = false
        }

        if (TextUtils.isEmpty(et_send_to_bank_acc_name.text)) {
            tl_send_to_bank_acc_name.error = "Enter recipient's account name"
            isValid = false
        }

        // A failing amount returns false directly; otherwise the result of the earlier checks is
        // returned.
        return if (TextUtils.isEmpty(et_send_to_bank_acc_amount.text)) {
            tl_send_to_bank_acc_amount.error = "Enter amount to send"
            false
        } else if (et_send_to_bank_acc_amount.getIntValue() !in (10..999999)) {
            tl_send_to_bank_acc_amount.error = "Amount should be between KES 10 and KES 999,999"
            false
        } else isValid
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        // Home finishes the activity, and the result still comes from the superclass.
        return super.onOptionsItemSelected(item)
    }
}
