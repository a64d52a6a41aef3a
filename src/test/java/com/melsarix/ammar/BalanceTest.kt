/*
 * Drives balance enquiry under Robolectric along three paths: from the home shortcut into a bottom
 * sheet, across the enquiry screen's three pager pages, and across activity recreation. Each path
 * picks an account and confirms a dialog, then waits for the balances to arrive before comparing
 * their text.
 */
package com.melsarix.ammar

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.melsarix.ammar.ui.balanceenquiry.BalanceAccountTypeFragment
import com.melsarix.ammar.ui.balanceenquiry.BalanceAccountsFragment
import com.melsarix.ammar.ui.balanceenquiry.BalanceEnquiryActivity
import com.melsarix.ammar.ui.balanceenquiry.BalanceValuesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class BalanceTest : PaymentScreensTest() {

    @Test
    fun homeShortcutShowsTheChosenAccountsBalances() {
        // Opens the enquiry from the home shortcut with the savings card chosen.
        val screen = selectedAccountFromHome(R.id.ll_home_balancy_inquiry, R.id.cv_balance_savings)
        val rows = accountRows(screen)
        // Rows appear in this order, so rows[1] is the second account.
        assertEquals(listOf("Ordinary Savings", "Holiday Savings"),
            rows.map { it.findViewById<TextView>(R.id.tv_account_name).text.toString() })

        rows[1].tap()
        assertTrue(latestDialogText().contains("Enquire the balance for account Holiday Savings"))
        clickDialog()
        // The balances show in the fragment tagged selected_acc; the !! fails the test if that
        // fragment is missing.
        val sheet = screen.supportFragmentManager.findFragmentByTag("selected_acc")!!.requireView()
        val available = sheet.findViewById<TextView>(R.id.tvAvailableBalance)
        // Balances load asynchronously, so the test waits for text before comparing.
        waitUntil("balance") { available.text.isNotEmpty() }
        assertEquals("3400.00", available.text.toString())
        assertEquals("3500.00", sheet.findViewById<TextView>(R.id.tvLoanBookBalance).text.toString())
    }

    @Test
    fun balanceEnquiryScreenWalksItsThreePages() {
        signIn()
        val screen = Robolectric.buildActivity(BalanceEnquiryActivity::class.java).setup().get()
        settle()
        val pager = screen.findViewById<ViewPager>(R.id.viewPagerBalance)
        // Choosing loans moves the pager from page 0 to page 1.
        screen.page<BalanceAccountTypeFragment>().requireView().tap(R.id.btnLoansAccount)
        waitUntil("accounts page") { pager.currentItem == 1 }

        val rows = screen.page<BalanceAccountsFragment>().requireView().findViewById<RecyclerView>(R.id.rvAccounts).rows()
        assertEquals(listOf("Development Loan"),
            rows.map { it.findViewById<TextView>(R.id.tvAccountProductDescription).text.toString() })
        rows[0].tap()
        clickDialog()
        // Confirming the account moves the pager to page 2, the values page.
        waitUntil("balance page") { pager.currentItem == 2 }

        val values = screen.page<BalanceValuesFragment>().requireView()
        fun text(id: Int) = values.findViewById<TextView>(id).text.toString()
        // The loan's available and book balances are both 12000.00 here.
        assertEquals(listOf("LOANS", "Development Loan", "12000.00", "12000.00"),
            listOf(text(R.id.tvSelectedAccountType), text(R.id.tvSelectedAccount), text(R.id.tvAvailableBalance),
                text(R.id.tvLoanBookBalance)))
    }

    @Test
    fun balanceEnquiryScreenKeepsWorkingAfterRecreation() {
        signIn()
        // The activity is recreated before first use, to check that the pages still work once
        // restored.
        val controller = Robolectric.buildActivity(BalanceEnquiryActivity::class.java).setup().recreate()
        settle()
        val screen = controller.get()
        screen.page<BalanceAccountTypeFragment>().requireView().tap(R.id.btnLoansAccount)
        waitUntil("accounts page") { screen.findViewById<ViewPager>(R.id.viewPagerBalance).currentItem == 1 }
        val rows = screen.page<BalanceAccountsFragment>().requireView().findViewById<RecyclerView>(R.id.rvAccounts).rows()
        assertEquals(listOf("Development Loan"),
            rows.map { it.findViewById<TextView>(R.id.tvAccountProductDescription).text.toString() })
        rows[0].tap()
        clickDialog()
        waitUntil("balance page") { screen.findViewById<ViewPager>(R.id.viewPagerBalance).currentItem == 2 }

        // The activity is recreated again while on the values page; only the chosen type and
        // account are checked afterwards.
        val again = controller.recreate().get()
        settle()
        val values = again.page<BalanceValuesFragment>().requireView()
        // The restored values page keeps the choice made before recreation.
        assertEquals(listOf("LOANS", "Development Loan"), listOf(R.id.tvSelectedAccountType, R.id.tvSelectedAccount)
            .map { values.findViewById<TextView>(it).text.toString() })
    }
}
