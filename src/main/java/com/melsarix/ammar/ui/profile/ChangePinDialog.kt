/*
 * Shows a modal dialog for changing a four-character PIN using old, new and confirmation fields.
 * onCreateDialog inflates the layout, binds the views into the lateinit fields and wires the
 * listeners, so those fields are usable only after it runs. Save runs valid(), which marks each
 * bad field with an error, and only a full pass hands old and new PIN to onChange and closes the
 * dialog.
 */
package com.melsarix.ammar.ui.profile

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.R
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.utils.onTextChanged

class ChangePinDialog : DialogFragment() {

    private lateinit var tilOldPin: TextInputLayout
    private lateinit var tilNewPin: TextInputLayout
    private lateinit var etOldPin: TextInputEditText
    private lateinit var etNewPin: TextInputEditText
    private lateinit var tlConfirmPin: TextInputLayout
    private lateinit var etConfirmPin: TextInputEditText
    private lateinit var btnCancel: Button
    private lateinit var btnSave: Button

    /**
     * Set by the caller before Save is pressed; receives the old PIN first, then the new one, and
     * when null a valid save just closes the dialog.
     */
    var onChange: ((String, String) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_change_pin, null)

        val builder = AlertDialog.Builder(requireActivity())
            .setView(view)

        tilOldPin = view.findViewById(R.id.tilOldPin)
        tilNewPin = view.findViewById(R.id.tilNewPin)
        etOldPin = view.findViewById(R.id.etOldPin)
        etNewPin = view.findViewById(R.id.etNewPin)
        btnCancel = view.findViewById(R.id.btnCancel)
        btnSave = view.findViewById(R.id.btnSave)
        etConfirmPin = view.findViewById(R.id.et_confirm_new_pin)
        tlConfirmPin = view.findViewById(R.id.tl_confirm_new_pin)

        btnCancel.setOnClickListener {
            dismiss()
        }

        btnSave.setOnClickListener {
            if (valid()) {
                onChange?.invoke(etOldPin.text.toString(), etNewPin.text.toString())
                dismiss()
            }
        }

        // Clearing on every edit removes a stale error once the user changes the field; valid()
        // sets it again on the next Save if still wrong.
        etOldPin.onTextChanged {
            tilOldPin.error = null
        }

        etNewPin.onTextChanged {
            tilNewPin.error = null
        }

        etConfirmPin.onTextChanged {
            tlConfirmPin.error = null
        }

        return builder.create()
    }

    // Every PIN must be 4 characters long and the confirmation must match the new PIN
    private fun valid(): Boolean {
        // Starts true and is only ever cleared, with no early return, so every failing field gets
        // its own error in one pass.
        var valid = true
        if (etOldPin.getTrimmedText().length != 4) {
            tilOldPin.error = requireContext().getString(R.string.invalid_pin_error)
            valid = false
        }
        if (etNewPin.getTrimmedText().length != 4) {
            tilNewPin.error = requireContext().getString(R.string.invalid_pin_error)
            valid = false
        }
        if (etConfirmPin.getTrimmedText().length != 4) {
            tlConfirmPin.error = requireContext().getString(R.string.invalid_pin_error)
            valid = false
        }
        val newPin = etNewPin.getTrimmedText()
        val confirmPin = etConfirmPin.getTrimmedText()

        // Runs even after a length failure and overwrites that message: new "1234" with confirm
        // "12" shows the mismatch text on the confirmation field.
        if (confirmPin != newPin) {
            tlConfirmPin.error = requireContext().getString(R.string.pins_do_not_match)
            valid = false
        }
        return valid
    }
}
