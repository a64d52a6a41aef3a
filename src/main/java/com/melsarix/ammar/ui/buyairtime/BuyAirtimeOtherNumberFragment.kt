/*
 * Collects a recipient phone number and an airtime amount, and validates them before handing them
 * to a host-supplied `onBuy` callback. The recipient can be typed or filled from a contact picker
 * launched through `SelectContact`. Typing in either field clears that field's error. Tapping buy
 * runs `valid()`, which normalizes the number and marks each bad field. `onBuy` is called only
 * when both the number and the amount pass.
 */
package com.melsarix.ammar.ui.buyairtime

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melsarix.ammar.R
import kotlinx.android.synthetic.main.fragment_buy_airtime_other_number.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.utils.PhoneNumberUtils
import melsarix.android.core.utils.SelectContact
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.viewmodels.BuyAirtimeViewModel

class BuyAirtimeOtherNumberFragment : Fragment() {

    /**
     * The host must assign this before the buy button is tapped, or the lateinit access throws; it
     * receives the amount first, then the trimmed recipient number.
     */
    lateinit var onBuy: (Double, String) -> Unit

    /**
     * Request code sent with the contact-picker intent and matched again in `onActivityResult`.
     */
    private var pickContactRequest = 0

    private val buyAirtimeViewModel by viewModel<BuyAirtimeViewModel>()
    private val prefs: ObjectStorage by inject()
    private val userPhone by lazy { prefs.user!!.mobileNumber }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_buy_airtime_other_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        etRecipientNumber.onTextChanged {
            tilRecipientNumber.error = null
        }

        etAmount.onTextChanged {
            tilAmount.error = null
        }

        // The field's end icon launches the contact picker instead of requiring manual entry.
        tilRecipientNumber.setEndIconOnClickListener {
            val intent = SelectContact.createIntent()
            startActivityForResult(intent, pickContactRequest)
        }

            btnBuy.setOnClickListener {
                if (valid()) {
                    onBuy(etAmount.getDoubleValue(), etRecipientNumber.getTrimmedText())
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The picked number is inserted as returned; normalization happens only later, in
        // `valid()`, when buy is tapped.
        if (resultCode == Activity.RESULT_OK && requestCode == pickContactRequest && data != null) {
            val number = SelectContact.extractNumber(requireContext(), data)

            etRecipientNumber.setText(number)

        }
    }

    private fun valid(): Boolean {
        // Writes the sanitized number back into the field, so the user sees the normalized form
        // and the length check measures it.
        etRecipientNumber.setText(PhoneNumberUtils.sanitize(etRecipientNumber.getTrimmedText()))

        // The number is checked before the amount and its result kept, so both fields can show
        // errors from a single tap.
        val validated = when {
            etRecipientNumber.getTrimmedText().length != 12 -> {
                tilRecipientNumber.error = getString(R.string.mobile_number_invalid_error)
                false
            }
            else -> true
        }

        // Amount checks run in order (empty, below 10, above 5000), and the bounds are inclusive:
        // 10 and 5000 pass, 9.5 shows the below-10 error, 7000 the above-5K error.
        return when {
            etAmount.getTrimmedText().isEmpty() -> {
                tilAmount.error = getString(R.string.no_amount_entered_error)
                false
            }
            etAmount.getDoubleValue() < 10 -> {
                tilAmount.error = getString(R.string.amount_is_less_than_10_error)
                false
            }
            etAmount.getDoubleValue() > 5000 -> {
                tilAmount.error = getString(R.string.amount_is_greater_than_5K_error)
                false
            }
            else -> validated
        }
    }
}
