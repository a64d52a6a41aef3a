/*
 * Hosts a bill-payment page and a goods-payment page in a swipeable pager with tabs. Each page's
 * pay callback is routed to a confirmation dialog. Once the user accepts, the view model request
 * starts and its Resource emissions drive the screen. While loading, the progress bar shows and
 * interaction is disabled. Success or failure hides the bar, re-enables interaction and shows a
 * result dialog.
 */
package com.melsarix.ammar.ui.payMerchants

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager
import com.google.android.material.tabs.TabLayout
import com.melsarix.ammar.R
import com.melsarix.ammar.adapter.SectionsPagerAdapter
import com.melsarix.ammar.utils.dialogs.DialogUtils
import kotlinx.android.synthetic.main.activity_pay_merchants.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.disableInteraction
import melsarix.android.core.utils.enableInteraction
import melsarix.android.core.utils.hideKeyboard
import melsarix.android.core.viewmodels.PayMerchantsViewModel

class PayMerchantsActivity : AppCompatActivity() {

    private val payMerchantsViewModel: PayMerchantsViewModel by viewModel()

    /**
     * Callbacks are set whenever a fragment attaches, which covers instances the fragment manager
     * restores, not only those built in onCreate. Other fragment types are left untouched.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is BuyGoodsFragment -> {
                fragment.onPay = { tillNumber, amount ->
                    buyGoods(tillNumber, amount)
                }
            }
            is PayBillFragment -> {
                fragment.onPay = { payBillNumber, accountNumber, amount ->
                    payBill(payBillNumber, accountNumber, amount)
                }
            }
        }
    }

    private fun payBill(payBillNumber: String, accountNumber: String, amount: Double) {
        hideKeyboard()
        // The payment call runs only when the user accepts the dialog. Each acceptance starts a
        // new request and adds a new observer tied to this activity's lifecycle.
        DialogUtils.displayConfirmation(
            this@PayMerchantsActivity,
            getString(R.string.confirmation),
            "Pay Ksh. $amount to $payBillNumber for account $accountNumber?",
            getString(R.string.pay)
        ) {
            payMerchantsViewModel.payToPaybill(payBillNumber, accountNumber, amount)
                .observe(this, Observer { handleResource(it) })
        }
    }

    private fun buyGoods(tillNumber: Int, amount: Double) {
        hideKeyboard()
        // The observer is created before the dialog so that the accept lambda captures it. Every
        // emission goes through handleResource.
        val observer = Observer<Resource<String>> { handleResource(it) }
        DialogUtils.displayConfirmation(
            this@PayMerchantsActivity,
            getString(R.string.confirmation),
            "Pay Ksh. $amount to $tillNumber?",
            getString(R.string.pay),
            {
                payMerchantsViewModel.buyGoods(tillNumber, amount)
                    .observe(this@PayMerchantsActivity, observer)
            })
    }

    private fun handleResource(resource: Resource<String>) {
        when (resource) {
            is Resource.Loading -> resourceLoading()
            is Resource.Success -> resourceSuccess(resource.data)
            is Resource.Failure -> resourceFailed(resource.message)
        }
    }

    private fun resourceFailed(message: String?) {
        enableInteraction()
        // Animates the progress bar's visibility change within rootLayout.
        TransitionManager.beginDelayedTransition(rootLayout)
        progressBar.visibility = View.GONE
        // orEmpty turns a null failure message into an empty string, so the dialog always receives
        // non-null text.
        DialogUtils.displayError(this@PayMerchantsActivity, getString(R.string.failed), message.orEmpty())
    }

    private fun resourceSuccess(message: String?) {
        enableInteraction()
        TransitionManager.beginDelayedTransition(rootLayout)
        progressBar.visibility = View.GONE
        DialogUtils.displaySuccess(this@PayMerchantsActivity, getString(R.string.success), message.orEmpty())
    }

    private fun resourceLoading() {
        // Interaction stays disabled until a Success or Failure arrives, since only those two
        // handlers call enableInteraction.
        disableInteraction()
        TransitionManager.beginDelayedTransition(rootLayout)
        progressBar.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_merchants)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.pay_merchants)

        val payBillFragment = PayBillFragment()
        val buyGoodsFragment = BuyGoodsFragment()
        val sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        // The pages are added to the adapter in the order of these calls, bill payment first.
        sectionsPagerAdapter.addFragment(payBillFragment)
        sectionsPagerAdapter.addFragment(buyGoodsFragment)
        container.adapter = sectionsPagerAdapter

        // These two listeners link the pager and the tabs both ways: swiping selects the matching
        // tab, and tapping a tab moves the pager.
        container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(container))
    }
}
