/*
 * Shows the merchant payment screen with a pay-bill tab and a buy-goods tab in a pager.
 * onViewCreated first makes the toolbar from this fragment's layout the activity's action bar,
 * titled "Pay Merchants", and then posts the tab setup. The host must be an AppCompatActivity, or
 * the cast in setUpToolbar throws.
 */
package com.melsarix.ammar.ui.v2.fragments.payments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.payMerchants.BuyGoodsFragment
import com.melsarix.ammar.ui.payMerchants.PayBillFragment
import kotlinx.android.synthetic.main.fragment_payments_merchants.*
import melsarix.android.core.utils.ViewPagerAdapter

class MpesaPayments : Fragment() {
    
    companion object {
        fun newInstance(): Fragment {
            return MpesaPayments()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_payments_merchants,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setUpToolbar()
        setUpTabs()
    }
    
    private fun setUpToolbar() {
        (requireActivity() as AppCompatActivity).apply {
            // The toolbar lives in this fragment's layout, not the activity's
            setSupportActionBar(this@MpesaPayments.toolbar)
            // This sets the activity's title, which the newly installed action bar displays.
            title = "Pay Merchants"
        }
    }
    
    private fun setUpTabs() {
        val pagerAdapter = ViewPagerAdapter(childFragmentManager)
        // The pages are added on a later main-looper pass, after onViewCreated returns. Their
        // titles come from string resources, so they follow the device locale.
        Handler().post {
            pagerAdapter.addFragment(PayBillFragment(), resources.getString(R.string.pay_bills))
            pagerAdapter.addFragment(BuyGoodsFragment(), resources.getString(R.string.buy_goods))
            // The adapter is assigned before setupWithViewPager, because the tab layout builds its
            // tabs from the adapter it finds on the pager.
            vp_payments_merchants.adapter = pagerAdapter
            tl_payments_merchants.setupWithViewPager(vp_payments_merchants)
        }
    }
}
