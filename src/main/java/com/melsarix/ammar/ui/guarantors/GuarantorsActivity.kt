/*
 * Runs a two-page guarantor flow in a view pager that the user cannot swipe. Page 0 picks a
 * guarantorship type, and page 1 lists loan accounts. The callbacks set in onAttachFragment drive
 * the flow. GUARANTEED fetches the loans the user guarantees and shows them in a dialog.
 * MY_GUARANTORS loads the loan accounts, fills page 1 and moves to it, and picking an account
 * there shows its guarantors in a dialog. The step field follows the visible page so that back
 * leaves page 1 instead of closing the activity.
 */
package com.melsarix.ammar.ui.guarantors

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.balanceenquiry.BalanceAccountsFragment
import com.melsarix.ammar.utils.dialogs.DialogUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.NonSwipeViewPager
import melsarix.android.core.viewmodels.BalanceEnquiryViewModel
import melsarix.android.core.viewmodels.GuarantorsViewModel


class GuarantorsActivity : AppCompatActivity() {
    /**
     * This is lazy so the same instance goes to the adapter and later receives accounts through
     * setAccounts.
     */
    private val guarantorTypeFragment by lazy {
        SelectGuarantorTypeFragment()
    }

    private val selectAccountsFragment by lazy {
        BalanceAccountsFragment()
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, GuarantorsActivity::class.java))
        }
    }

    private val guarantorsViewModel: GuarantorsViewModel by viewModel()
    private val balanceEnquiryViewModel: BalanceEnquiryViewModel by viewModel()

    /**
     * A step of 1 means page index 0 is showing and 2 means index 1. getLoanAccounts and
     * onBackPressed keep it matched with currentItem.
     */
    private var step = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guarantors)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_home_guarantors))
        supportActionBar?.title = "Guarantors"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val adapter = GuarantorsActivityViewPagerAdapter(supportFragmentManager).apply {
            setFragments(
                listOf(
                    guarantorTypeFragment,
                    selectAccountsFragment
                )
            )
        }
        findViewById<NonSwipeViewPager>(R.id.viewPagerGuarantors).adapter = adapter

        setupLoadingIndicator()
    }

    /**
     * On step 2, back returns to page 0 and resets step to 1. Any other step value than 1 or 2
     * makes back do nothing.
     */
    override fun onBackPressed() {
        when (step) {
            1 -> super.onBackPressed()
            2 -> {
                step = 1
                findViewById<NonSwipeViewPager>(R.id.viewPagerGuarantors).currentItem = 0
            }
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        // Each fragment's callback is wired here as the fragment attaches, so the pages never
        // reference the view models themselves.
        when(fragment){
            is SelectGuarantorTypeFragment -> {
                fragment.onTypeSelected = {
                    when(it){
                        GuarantorshipType.GUARANTEED -> getLoansGuaranteed()
                        GuarantorshipType.MY_GUARANTORS -> getLoanAccounts()
                    }
                }
            }
            is BalanceAccountsFragment -> {
                fragment.onAccountSelected = {
                    getGuarantorsForAccount(it)
                }

            }
        }
    }

    private fun setupLoadingIndicator(){
        // Both observers write to one progress bar, so the last report wins. For example, a false
        // from one view model hides the bar even while the other is still loading.
        guarantorsViewModel.loading.observe(this, Observer {
            findViewById<ProgressBar>(R.id.pbLoading).visibility = if(it) View.VISIBLE else View.GONE
        })
        balanceEnquiryViewModel.loading.observe(this){
            findViewById<ProgressBar>(R.id.pbLoading).visibility = if(it) View.VISIBLE else View.GONE
        }
    }

    private fun getLoansGuaranteed(){
        guarantorsViewModel
            .getLoansGuaranteed()
            .observe(this, Observer {resource->

                if(resource is Resource.Success) {
                    DialogUtils.displaySuccess(this, getString(R.string.success), resource.data)

                }else if(resource is Resource.Failure){
                    showError(resource.message)
                }
            })

    }


    private fun getLoanAccounts() {
        // The observer is attached first, and then the fetch is started with the LOANS filter.
        balanceEnquiryViewModel.accounts.observe(this, Observer { resource ->
            if (resource is Resource.Success) {
                // An empty list leaves page 1 with nothing to choose, so the info dialog finishes
                // the activity when dismissed.
                if (resource.data.isEmpty()) {
                    DialogUtils.displayEmptyState(
                        this,
                        "Information", "You do not have any loan accounts") {
                        finish()
                    }

                } else {
                    // The fragment gets the accounts before the page switch, so page 1 already
                    // holds them when it shows.
                    selectAccountsFragment.setAccounts(resource.data)
                    step = 2
                    findViewById<NonSwipeViewPager>(R.id.viewPagerGuarantors).currentItem = 1

                }

            } else if (resource is Resource.Failure) {
                showError(resource.message)

            }

        })
        balanceEnquiryViewModel.getAccounts(AccountType.LOANS)

    }

    private fun getGuarantorsForAccount(account: Account) {
        guarantorsViewModel
            .getMyGuarantors(account)
            .observe(this, Observer { resource ->
                if(resource is Resource.Success) {
                    DialogUtils.displaySuccess(this, getString(R.string.success), resource.data)
                }else if(resource is Resource.Failure) {
                    showError(resource.message)
                }
            })
    }


    private fun showError(message: String, finishOnDismiss: Boolean = false) {
        DialogUtils.displayError(this, getString(R.string.failed), message)
    }




    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
     * state.
     */
    private class GuarantorsActivityViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
        private val fragments = mutableListOf<Fragment>()

        /**
         * This replaces the whole list. It must run before the adapter is attached, because
         * getCount and getItem read this list.
         */
        fun setFragments(fragments:List<Fragment>){
            this.fragments.clear()
            this.fragments.addAll(fragments)
        }
        /**
         * The position must lie in 0 until size; with the two fragments given here, that is 0 or
         * 1.
         */
        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size
    }

}
