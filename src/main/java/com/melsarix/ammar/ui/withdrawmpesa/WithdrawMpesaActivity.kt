/*
 * Lets the user withdraw an amount either to the phone number stored for the logged-in user or to
 * another number they type. Two pager pages collect the input, and onAttachFragment wires their
 * onSend callbacks into send. send asks for confirmation first, then observes the view model's
 * withdraw result: Loading locks input and shows a progress bar, while Success or Failure unlocks
 * input, hides the bar and shows a result dialog.
 */
package com.melsarix.ammar.ui.withdrawmpesa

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
import kotlinx.android.synthetic.main.activity_withdraw_mpesa.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.CurrencyFormat
import melsarix.android.core.utils.PhoneNumberUtils
import melsarix.android.core.utils.disableInteraction
import melsarix.android.core.utils.enableInteraction
import melsarix.android.core.utils.hideKeyboard
import melsarix.android.core.viewmodels.WithdrawMpesaViewModel

class WithdrawMpesaActivity : AppCompatActivity() {

    private val withdrawMpesaViewModel by viewModel<WithdrawMpesaViewModel>()
    /**
     * Supplies the stored user whose mobileNumber is the destination for the own-phone page; the
     * call site uses user!!, so a missing user throws when Send is tapped.
     */
    private val prefs by inject<ObjectStorage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_mpesa)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.withdraw_to_mpesa)

        val myPhoneFragment = WithdrawMyPhoneFragment()
        val otherPhoneFragment = WithdrawOtherPhoneFragment()

        // Pages are added in order, so the own-phone page is index 0 and the other-phone page is
        // index 1, matching the tab order.
        val adapter = SectionsPagerAdapter(supportFragmentManager)
        adapter.addFragment(myPhoneFragment)
        adapter.addFragment(otherPhoneFragment)
        container.adapter = adapter
        // The two listeners keep the pager and the tabs in step in both directions: swiping moves
        // the tab, and tapping a tab moves the pager.
        container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(container))
    }


    /**
     * Runs for every fragment the manager attaches, including instances it recreates after a
     * configuration change, so onSend is set before either page's Send button can be used.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is WithdrawMyPhoneFragment -> fragment.onSend = { amount ->
                send(amount, prefs.user!!.mobileNumber)
            }
            is WithdrawOtherPhoneFragment -> fragment.onSend = { amount, phone ->
                send(amount, phone)
            }
        }
    }

    /**
     * Hides the keyboard so the confirmation dialog is not covered; nothing is sent unless the
     * user presses the positive button.
     */
    private fun send(amount: Double, phone: String) {
        this@WithdrawMpesaActivity.hideKeyboard()
        with(this@WithdrawMpesaActivity) {
            DialogUtils.displayConfirmation(this,
                title = getString(R.string.confirmation),
                message = "Are you sure you want to send ${CurrencyFormat.format(amount)} " +
                        "to ${PhoneNumberUtils.beautify(phone)}",
                positiveButtonText = getString(R.string.withdraw),
                positiveClicked = {
                    withdrawMpesaViewModel.withdraw(amount, phone).observe(this, Observer {
                        // Each confirmation starts a new withdraw call and a new observer tied to
                        // this activity's lifecycle; the observer reacts to every state that call
                        // emits.
                        when (it) {
                            is Resource.Success -> {
                                // Input is unlocked before the result dialog appears, so the user
                                // can dismiss it and retry.
                                enableInteraction()
                                // Animates the progress bar's visibility change inside rootLayout.
                                TransitionManager.beginDelayedTransition(rootLayout)
                                progressBar.visibility = View.GONE
                                DialogUtils.displaySuccess(this, getString(R.string.success), it.data)
                            }
                            is Resource.Loading -> {
                                // Blocks touches while the request is in flight, so a second
                                // withdrawal cannot start from the screen.
                                disableInteraction()
                                TransitionManager.beginDelayedTransition(rootLayout)
                                progressBar.visibility = View.VISIBLE
                            }
                            is Resource.Failure -> {
                                enableInteraction()
                                TransitionManager.beginDelayedTransition(rootLayout)
                                progressBar.visibility = View.GONE
                                // Shows the failure's message in an error dialog.
                                DialogUtils.displayError(this, getString(R.string.failed), it.message)
                            }
                        }
                    })
                })
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
