/*
 * Collects a recipient phone number and an amount, validates them, and passes them to the onSend
 * callback that the host assigns. The number can be typed or chosen from contacts: the end icon
 * starts a contact picker, and onActivityResult writes the picked number into the same field.
 * Typing in either field clears that field's error, and valid() sets errors again on the next Send
 * tap. onSend must be assigned before a valid Send tap.
 */
package com.melsarix.ammar.ui.withdrawmpesa

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.R
import melsarix.android.core.utils.PhoneNumberUtils
import melsarix.android.core.utils.SelectContact
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.utils.onTextChanged

class WithdrawOtherPhoneFragment : Fragment() {
    /**
     * Request code for the contact picker, matched again in onActivityResult. Its value is 0.
     */
    private var pickContactRequest = 0
    /**
     * Being lateinit, invoking it before the host assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onSend: (Double, String) -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_withdraw_other_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(R.id.etRecipientNumber).onTextChanged {
            requireView().findViewById<TextInputLayout>(R.id.tilRecipientNumber).error = null
        }

        requireView().findViewById<EditText>(R.id.etAmount).onTextChanged {
            requireView().findViewById<TextInputLayout>(R.id.tilAmount).error = null
        }

        requireView().findViewById<TextInputLayout>(R.id.tilRecipientNumber).setEndIconOnClickListener {
            startActivityForResult(SelectContact.createIntent(), pickContactRequest)
        }

        requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
            if (valid()) {
                // The amount comes first and the number second. valid() has already rewritten the
                // number field in sanitised form, so the callback receives the sanitised number.
                onSend.invoke(
                    requireView().findViewById<EditText>(R.id.etAmount).getDoubleValue(),
                    requireView().findViewById<EditText>(R.id.etRecipientNumber).getTrimmedText()
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == pickContactRequest) {
            // A successful result with null data is ignored, and the field keeps its current text.
            data?.let {
                val number = SelectContact.extractNumber(requireContext(), it)
                requireView().findViewById<TextInputEditText>(R.id.etRecipientNumber).setText(number)
            }
        }
    }

    // Normalises the recipient number, then checks it and the amount, showing errors on the fields
    private fun valid(): Boolean {
        var isValid = true

        // The sanitised text replaces what the user typed, so the user sees the change. The length
        // check below reads the field again after this.
        requireView().findViewById<TextInputEditText>(R.id.etRecipientNumber).setText(
            PhoneNumberUtils.sanitize(
                requireView().findViewById<EditText>(R.id.etRecipientNumber).getTrimmedText()
            )
        )

        // After sanitising, the number must be exactly 12 characters long. Any other length fails,
        // including empty input.
        if (requireView().findViewById<EditText>(R.id.etRecipientNumber).getTrimmedText().length != 12) {
            requireView().findViewById<TextInputLayout>(R.id.tilRecipientNumber).error = getString(R.string.mobile_number_invalid_error)
            isValid = false
        }

        // None of the checks return early, so a bad number and a bad amount show their errors
        // together. Amounts from 10 to 70000 inclusive pass: 9.99 fails, 10 and 70000 pass, and
        // 70000.01 fails.
        if (requireView().findViewById<EditText>(R.id.etAmount).getTrimmedText().isEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.tilAmount).error = getString(R.string.no_amount_entered_error)
            isValid = false
        } else if (requireView().findViewById<EditText>(R.id.etAmount).getDoubleValue() < 10.0) {
            requireView().findViewById<TextInputLayout>(R.id.tilAmount).error = getString(R.string.amount_is_less_than_10_error)
            isValid = false
        } else if (requireView().findViewById<EditText>(R.id.etAmount).getDoubleValue() > 70000.0) {
            requireView().findViewById<TextInputLayout>(R.id.tilAmount).error = getString(R.string.amount_is_greater_than_70k_error)
            isValid = false
        }

        return isValid
    }
}
