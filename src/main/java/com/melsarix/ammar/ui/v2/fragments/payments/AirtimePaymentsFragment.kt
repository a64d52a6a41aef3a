package com.melsarix.ammar.ui.v2.fragments.payments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.buyairtime.BuyAirtimeMyNumberFragment
import com.melsarix.ammar.ui.buyairtime.BuyAirtimeOtherNumberFragment
import kotlinx.android.synthetic.main.fragment_payments_airtime.*
import melsarix.android.core.utils.ViewPagerAdapter

class AirtimePaymentsFragment : Fragment() {
    
    companion object {
        fun newInstance(): Fragment {
            return AirtimePaymentsFragment()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_payments_airtime,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpTabs()
    }
    
    private fun setUpTabs() {
        val pagerAdapter = ViewPagerAdapter(childFragmentManager)
        
        Handler().post {
            pagerAdapter.addFragment(BuyAirtimeMyNumberFragment(), "My Number")
            pagerAdapter.addFragment(BuyAirtimeOtherNumberFragment(), "Other Number")
            vp_payments_airtime.adapter = pagerAdapter
            tl_payments_airtime.setupWithViewPager(vp_payments_airtime)
        }
    }
}
