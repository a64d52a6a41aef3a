/*
 * Validates an amount typed by the user and passes it on when the buy button is pressed. A click
 * checks the amount, and if it passes, the parsed value goes to the onBuy callback, which the host
 * must assign first. A failed check shows its message on the tilAmount layout, and any edit to the
 * field clears it.
 */
package com.melsarix.ammar.ui.buyairtime

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.utils.getDoubleValue
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.viewmodels.BuyAirtimeViewModel

class BuyAirtimeMyNumberFragment : Fragment() {
    private val buyAirtimeViewModel: BuyAirtimeViewModel by viewModel()
    private val prefs: ObjectStorage by inject()
    /**
     * Read only on first access, and the !! throws if no user is stored at that moment.
     */
    private val userPhone: String by lazy { prefs.user!!.mobileNumber }

    /**
     * Calling this before it is assigned throws UninitializedPropertyAccessException, so the host
     * sets it before the user can tap Buy.
     */
    lateinit var onBuy: (Double) -> Unit
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_buy_airtime_my_number, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val etAmount = requireView().findViewById<EditText>(R.id.etAmount)

        // Clears the old error on any edit, so it stays hidden until the next click checks again.
        etAmount.onTextChanged {
            requireView().findViewById<TextInputLayout>(R.id.tilAmount).error = null
        }

        requireView().findViewById<MaterialButton>(R.id.btnBuy).setOnClickListener {
            if (valid()) {
                // For example, typing "250" passes the checks and calls onBuy(250.0).
                onBuy(etAmount.getDoubleValue())
            }
        }
    }

    // The amount must be present and lie between 10 and 5000.
    private fun valid(): Boolean {
        val etAmount = requireView().findViewById<EditText>(R.id.etAmount)
        // Branches are tried in order, and the first match sets its error. Both bounds are
        // inclusive, so "10" and "5000" pass, while "9.99" and "5000.01" fail.
        when {
            etAmount.getTrimmedText().isEmpty() -> {
                requireView().findViewById<TextInputLayout>(R.id.tilAmount).error =
                    getString(R.string.no_amount_entered_error)
            }
            etAmount.getDoubleValue() < 10.0 -> requireView().findViewById<TextInputLayout>(R.id.tilAmount).error =
                getString(R.string.amount_is_less_than_10_error)
            etAmount.getDoubleValue() > 5_000.0 -> requireView().findViewById<TextInputLayout>(R.id.tilAmount).error =
                getString(R.string.amount_is_greater_than_5K_error)
            else -> return true
        }
        // Reached only after one of the branches above has set an error.
        return false
    }

}
