/*
 * Lets the user buy airtime for their own stored number or for another number, with one fragment
 * for each in swipeable tabs. onCreate builds the pager and keeps tabs and pages in step.
 * onAttachFragment gives each fragment its onBuy callback, and the own-number one fills in the
 * phone from storage. Both paths end in buyAirtime, which asks for confirmation and only then
 * calls the view model. Its Loading, Success and Failure states lock the screen behind a progress
 * bar, then unlock it and report the result.
 */
package com.melsarix.ammar.ui.buyairtime

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melsarix.ammar.R
import com.melsarix.ammar.adapter.SectionsPagerAdapter
import com.melsarix.ammar.utils.dialogs.DialogUtils
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.CurrencyFormat
import melsarix.android.core.utils.disableInteraction
import melsarix.android.core.utils.enableInteraction
import melsarix.android.core.utils.hideKeyboard
import melsarix.android.core.utils.PhoneNumberUtils
import melsarix.android.core.viewmodels.BuyAirtimeViewModel

class BuyAirtimeActivity : AppCompatActivity() {

    private val buyAirtimeViewModel: BuyAirtimeViewModel by viewModel()
    private val prefs: ObjectStorage by inject()
    /**
     * lazy, so storage is read on the first own-number purchase rather than at construction; with
     * no stored user the !! throws then.
     */
    private val userPhone: String by lazy { prefs.user!!.mobileNumber }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_airtime)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.buy_airtime)

        val buyAirtimeMyNumberFragment = BuyAirtimeMyNumberFragment()
        val buyAirtimeOtherNumberFragment = BuyAirtimeOtherNumberFragment()

        // Pages appear in the order added: own number first, other number second.
        val sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        sectionsPagerAdapter.addFragment(buyAirtimeMyNumberFragment)
        sectionsPagerAdapter.addFragment(buyAirtimeOtherNumberFragment)

        findViewById<ViewPager>(R.id.container).adapter = sectionsPagerAdapter
        val viewPager = findViewById<ViewPager>(R.id.container)
        val tabs = findViewById<TabLayout>(R.id.tabs)

        // These two listeners are needed together: the first moves the tab when the page is
        // swiped, the second moves the page when a tab is tapped.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        // Set on attach so that fragments recreated by the system get their callbacks again.
        when (fragment) {
            is BuyAirtimeMyNumberFragment -> fragment.onBuy = { amount ->
                buyAirtime(amount, userPhone)
            }
            is BuyAirtimeOtherNumberFragment -> fragment.onBuy = ::buyAirtime
        }
    }

    private fun buyAirtime(amount: Double, number: String) {
        hideKeyboard()

        // Built now but attached only once the user confirms, so cancelling the dialog sends no
        // request.
        val observer: Observer<Resource<String>> = Observer { response: Resource<String> ->
            when (response) {
                is Resource.Loading -> {
                    // Input stays blocked until a Success or Failure arrives, and both of those
                    // branches call enableInteraction before showing their dialog.
                    disableInteraction()
                    // Animates the progress bar appearing, and below, disappearing.
                    TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.rootLayout))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                }
                is Resource.Success -> {
                    enableInteraction()
                    TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.rootLayout))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    DialogUtils.displaySuccess(this, getString(R.string.success), response.data)

                }
                is Resource.Failure -> {
                    enableInteraction()
                    TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.rootLayout))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    DialogUtils.displayError(this, getString(R.string.failed), response.message)
                }
            }
        }

        // beautify only formats the number for the message; the view model gets the raw number.
        DialogUtils.displayConfirmation(
            this,
            getString(R.string.confirmation),
            "Buy ${CurrencyFormat.format(amount)} airtime for ${PhoneNumberUtils.beautify(
                number
            )}?", getString(R.string.buy)
        ) { buyAirtimeViewModel.buyAirtime(amount, number).observe(this, observer) }

    }

    companion object {
        /**
         * Needs no extras, unlike the borrow screen, because the user's number comes from storage.
         */
        fun open(context: Context) {
            val intent = Intent(context, BuyAirtimeActivity::class.java)
            context.startActivity(intent)
        }
    }
}
