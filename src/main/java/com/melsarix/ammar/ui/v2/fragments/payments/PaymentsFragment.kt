/*
 * Top-level payments screen that puts airtime purchase and merchant payments in two tabs of a
 * pager. Each tab is itself a fragment with its own pager of tabs, so the screens nest two levels
 * deep.
 */
package com.melsarix.ammar.ui.v2.fragments.payments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melsarix.ammar.R
import kotlinx.android.synthetic.main.fragment_payments.*
import melsarix.android.core.utils.ViewPagerAdapter

class PaymentsFragment : Fragment() {
    
    companion object {
        fun newInstance(): Fragment {
            return PaymentsFragment()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_payments,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpTabs()
    }
    
    private fun setUpTabs() {
        // Using childFragmentManager scopes the pages to this fragment, which lets the nested
        // fragments manage their own children in turn.
        val pagerAdapter = ViewPagerAdapter(childFragmentManager)
        
        // Each time the view is created, fresh page instances are added on a later main-looper
        // pass and then linked to the tab layout.
        Handler().post {
            pagerAdapter.addFragment(AirtimePaymentsFragment(), "Airtime Purchase")
            pagerAdapter.addFragment(MpesaPayments(), "Pay Merchants")
            vp_payments.adapter = pagerAdapter
            tl_payments.setupWithViewPager(vp_payments)
        }
    }
}
