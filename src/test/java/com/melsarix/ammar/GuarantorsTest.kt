/*
 * Tests the guarantors screens reached from the account tab. typePage follows the intent that the
 * tab's card starts into a built GuarantorsActivity and waits until its type-selection fragment
 * has a view. The tests then click that page's buttons and read the resulting dialogs or the child
 * sheet tagged "guarantor_frags". One test reopens the sheet to check that only one copy exists.
 */
package com.melsarix.ammar

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.melsarix.ammar.ui.guarantors.GuarantorsActivity
import com.melsarix.ammar.ui.guarantors.SelectGuarantorTypeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class GuarantorsTest : MemberJobsTest() {

    // Account tab -> Guarantors -> the type-selection page
    private fun typePage(): Fragment {
        val (main, tab) = mainTab(R.id.nav_account)
        tab.requireView().findViewById<View>(R.id.cv_home_guarantors).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val activity = Robolectric.buildActivity(GuarantorsActivity::class.java, intent).setup().get()
        // lateinit because the page is assigned inside the predicate; reading it before any
        // assignment throws.
        lateinit var page: Fragment
        waitFor("type page") {
            // A fragment counts only once its view exists, so callers can use requireView on the
            // result.
            activity.supportFragmentManager.fragments.firstOrNull { it is SelectGuarantorTypeFragment && it.view != null }
                ?.also { page = it } != null
        }
        return page
    }

    @Test
    fun loansIGuaranteeAndMyGuarantorsForALoanAccount() {
        signIn()
        val page = typePage()
        page.requireView().findViewById<View>(R.id.btnLoansGuaranteed).performClick()
        awaitDialog("Peter Kiprop Ruto - Emergency Loan KES 8,000.00")
        clickDialog(positive = false)

        page.requireView().findViewById<View>(R.id.btnMyGuarantors).performClick()
        val accounts = shown(page, "guarantor_frags")
        clickItem(accounts.requireView().findViewById(R.id.rvAccounts), "Development Loan")
        awaitDialog("John Otieno Kamau (254723456789) KES 6,000.00 Mary Achieng Odhiambo (254733112233) KES 6,000.00")
    }

    @Test
    fun myGuarantorsTappedAgainShowsOneAccountsSheet() {
        signIn()
        val page = typePage()
        val button = page.requireView().findViewById<View>(R.id.btnMyGuarantors)
        button.performClick()
        (shown(page, "guarantor_frags") as DialogFragment).dismiss()
        settle()
        button.performClick()
        // Waiting for the loader to hide, then settling, lets any second sheet be added before the
        // count.
        waitFor("the accounts") { page.requireView().findViewById<View>(R.id.pbLoading).visibility != View.VISIBLE }
        settle()
        // Counts by tag in the page's child fragment manager; a count of two would mean the sheet
        // was added twice.
        assertEquals(1, page.childFragmentManager.fragments.count { it.tag == "guarantor_frags" })
    }

    @Test
    fun noLoanAccountsShowsTheInformationDialog() {
        signInJohn()
        typePage().requireView().findViewById<View>(R.id.btnMyGuarantors).performClick()
        awaitDialog("You do not have any loan accounts")
    }
}
