/*
 * Shows a bottom sheet that displays one loan limit amount, formatted by CurrencyFormat, with a
 * button that closes the sheet. newInstance stores the amount in the fragment arguments under
 * "amount". onCreate reads it into the field, and onViewCreated writes the formatted value into
 * the text view.
 */
package com.melsarix.ammar.ui.v2.fragments.loans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.melsarix.ammar.R
import melsarix.android.core.utils.CurrencyFormat

class LoanLimitBottomFragment : BottomSheetDialogFragment() {

    /**
     * Holds 0.0 until onCreate copies in the amount from the arguments.
     */
    private var amount : Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getDouble returns 0.0 when the key is missing, so the !! throws only when the fragment
        // has no arguments bundle at all.
        this.amount = arguments?.getDouble("amount")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottofragment_loan_limit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The amount is formatted once when the view is created, so changing it later does not
        // update the shown text.
        requireView().findViewById<TextView>(R.id.tv_loan_limit).text = CurrencyFormat.format(this.amount)
        requireView().findViewById<MaterialButton>(R.id.button_loan_limit).setOnClickListener {
            // Closing the sheet is the button's only action.
            this.dismiss()
        }
    }

    companion object {
        //
        // This method will initialize Instance of
        // LoanLimitBottomFragment Class
        // and returns the instance
        //
        fun newInstance(amount: Double): BottomSheetDialogFragment {

            //
            // Create new bundle to add data inside it
            //
            val bundle = Bundle();

            //
            // Pass data to bundle
            //
            bundle.putDouble("amount", amount)

            //
            // Initialize LoanLimitBottomFragment
            //
            val fragment = LoanLimitBottomFragment();

            //
            // Update arguments to fragment
            //
            fragment.arguments = bundle

            //
            // Return new instance
            //
            return fragment;
        }
    }
}
