/*
 * Collects an amount to withdraw to the user's own number and passes it to the host through
 * onSend, but only after a range check. The host must assign onSend before Send is tapped, or the
 * lateinit property throws. Any edit clears the shown error.
 */
package com.melsarix.ammar.ui.withdrawmpesa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melsarix.ammar.R
import kotlinx.android.synthetic.main.fragment_withdraw_my_phone.*
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.utils.getTrimmedText

class WithdrawMyPhoneFragment : Fragment() {

    /**
     * Set by the hosting activity; the fragment itself never assigns it.
     */
    lateinit var onSend: (Double) -> Unit

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_withdraw_my_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears a stale validation error as soon as the user edits the amount.
        etAmount.onTextChanged {
            tilAmount.error = null
        }

        btnSend.setOnClickListener {
            if (valid()) {
                onSend(etAmount.getDoubleValue())
            }
        }
    }

    /**
     * Checks run in order. Blank input is rejected before parsing. Both bounds are inclusive: "5"
     * fails the minimum, "10" and "70000" pass, and "70000.5" fails the maximum.
     */
    private fun valid(): Boolean {
        return if (etAmount.getTrimmedText().isEmpty()) {
            tilAmount.error = getString(R.string.no_amount_entered_error)
            false
        } else if (etAmount.getDoubleValue() < 10) {
            tilAmount.error = getString(R.string.amount_is_less_than_10_error)
            false
        } else if (etAmount.getDoubleValue() > 70_000) {
            tilAmount.error = getString(R.string.amount_is_greater_than_70k_error)
            false
        } else {
            true
        }
    }
}
