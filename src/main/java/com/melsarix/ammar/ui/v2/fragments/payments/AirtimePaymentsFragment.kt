/*
 * Hosts two airtime tabs, one for the signed-in user's own number and one for another number, and
 * carries out the purchase for both. setUpTabs fills the pager. As each tab fragment is attached
 * to the child fragment manager, onAttachFragment sets its onBuy callback. The own-number tab gets
 * a callback that adds the stored user's mobile number, while the other tab passes its own number
 * straight through. buyAirtime asks for confirmation, then observes the view model's result and
 * shows a success or failure dialog, ignoring Loading.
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
import com.melsarix.ammar.ui.buyairtime.BuyAirtimeMyNumberFragment
import com.melsarix.ammar.ui.buyairtime.BuyAirtimeOtherNumberFragment
import com.melsarix.ammar.utils.dialogs.DialogUtils
import kotlinx.android.synthetic.main.fragment_payments_airtime.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.CurrencyFormat
import melsarix.android.core.utils.PhoneNumberUtils
import melsarix.android.core.utils.ViewPagerAdapter
import melsarix.android.core.viewmodels.BuyAirtimeViewModel

class AirtimePaymentsFragment : Fragment() {

    private val buyAirtimeViewModel: BuyAirtimeViewModel by viewModel()
    private val prefs: ObjectStorage by inject()
    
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
        
        // The Handler posts to the main looper, so the pages are added and the tabs linked on a
        // later pass, after onViewCreated has returned.
        Handler().post {
            pagerAdapter.addFragment(BuyAirtimeMyNumberFragment(), "My Number")
            pagerAdapter.addFragment(BuyAirtimeOtherNumberFragment(), "Other Number")
            vp_payments_airtime.adapter = pagerAdapter
            tl_payments_airtime.setupWithViewPager(vp_payments_airtime)
        }
    }

    // The tabs hand their purchase to their host, as BuyAirtimeActivity's do
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Setting the callbacks on attach means tabs that the child manager recreates, not only
        // the ones built here, get their onBuy. prefs.user!! is read only when a purchase is made
        // and throws if no user is stored.
        when (childFragment) {
            is BuyAirtimeMyNumberFragment -> childFragment.onBuy = { amount ->
                buyAirtime(amount, prefs.user!!.mobileNumber)
            }
            is BuyAirtimeOtherNumberFragment -> childFragment.onBuy = ::buyAirtime
        }
    }

    private fun buyAirtime(amount: Double, number: String) {
        // The cast throws if the host activity is not an AppCompatActivity.
        DialogUtils.displayConfirmation(
            requireActivity() as AppCompatActivity,
            getString(R.string.confirmation),
            "Buy ${CurrencyFormat.format(amount)} airtime for ${PhoneNumberUtils.beautify(number)}?",
            getString(R.string.buy)
        ) {
            // Observing with viewLifecycleOwner drops the observer when the view is destroyed;
            // each confirmed purchase adds a new observer.
            buyAirtimeViewModel.buyAirtime(amount, number).observe(viewLifecycleOwner) { response ->
                when (response) {
                    is Resource.Success ->
                        DialogUtils.displaySuccess(requireActivity(), getString(R.string.success), response.data)
                    is Resource.Failure ->
                        DialogUtils.displayError(requireActivity(), getString(R.string.failed), response.message)
                    is Resource.Loading -> {
                    }
                }
            }
        }
    }
}
