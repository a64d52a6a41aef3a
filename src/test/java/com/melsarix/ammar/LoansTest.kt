/*
 * Tests the loans tab's limit, borrow and repay sheets, BorrowLoanActivity and the loan
 * transaction list. openProduct walks from the tab through the card, the product list and the
 * product to the action sheet found by tag. submit types an amount, taps the button and returns
 * the field error, where null means the form accepted it. Effects are checked through the
 * repository: the savings book balance after borrowing and the loan's book balance after repaying.
 */
package com.melsarix.ammar

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.ui.borrowLoan.BorrowLoanActivity
import melsarix.android.core.data.model.AccountType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoansTest : MemberJobsTest() {

    // Loans tab -> card -> LoanProductsBottomFragment -> product -> the action's bottom sheet
    private fun openProduct(card: Int, product: String, tag: String): Fragment {
        val tab = mainTab(R.id.nav_loans).second
        tab.requireView().findViewById<View>(card).performClick()
        val products = shown(tab, "loan_products")
        clickItem(products.requireView().findViewById(R.id.rv_loan_limits), product)
        return shown(products, tag)
    }

    /**
     * The first savings account's book balance as the repository returns it, such as "25000.00"
     * before any borrowing.
     */
    private fun savingsBalance() = repo { getAccountBalance(repo { getAccounts(AccountType.SAVINGS) }.first()) }.bookBalance

    // Types the amount, taps the button; returns the field's error
    private fun submit(view: View, field: Int, layout: Int, button: Int, amount: String): CharSequence? {
        view.findViewById<EditText>(field).setText(amount)
        view.findViewById<View>(button).performClick()
        // Read right after the click, so it reflects only the check that runs synchronously on the
        // tap.
        return view.findViewById<TextInputLayout>(layout).error
    }

    @Test
    fun loanLimitIsTheProductsLimitLessWhatIsOwed() {
        signIn()
        val limit = openProduct(R.id.cv_loans_limit, "Development Loan", "loan_limit")
        // The limit is the product's limit less what is owed: with 12,000 outstanding on this
        // loan, 38,000 means a product limit of 50,000.
        assertEquals("KES 38,000.00", limit.requireView().findViewById<TextView>(R.id.tv_loan_limit).text.toString())
    }

    @Test
    fun borrowWithinTheLimitCreditsTheMember() {
        signIn()
        val v = openProduct(R.id.cv_loans_borrow, "Emergency Loan", "borrow_loan").requireView()
        assertEquals("Your limit: KES 10,000.00", v.findViewById<TextView>(R.id.tv_borrow_loan_limit).text.toString())
        for (refused in listOf("", "9")) {
            // An empty amount and one below 10 are both refused; only the presence of an error is
            // checked, not its text.
            assertTrue(refused, submit(v, R.id.et_borrow_loan, R.id.til_borrow_loan, R.id.btn_borrow, refused) != null)
        }
        // 10000.5 is half a unit over the 10,000 limit, so fractional excess is refused too.
        val overLimit = submit(v, R.id.et_borrow_loan, R.id.til_borrow_loan, R.id.btn_borrow, "10000.5")
        assertEquals("Amount cannot be more than your limit of KES 10,000.00", overLimit.toString())
        // The refused submissions left the balance unchanged.
        assertEquals("25000.00", savingsBalance())

        // Borrowing 4,000 on a balance of 25,000 gives 29,000.
        submit(v, R.id.et_borrow_loan, R.id.til_borrow_loan, R.id.btn_borrow, "4000")
        awaitDialog("Your Emergency Loan of KES 4,000.00 has been credited to 101-712345678-01")
        assertEquals("29000.00", savingsBalance())
    }

    // BorrowLoanActivity given the Emergency Loan, recreated as a rotation does when asked; returns its form
    private fun emergencyLoanForm(recreate: Boolean): View {
        signIn()
        // The product with loan code 302, which the form is expected to show as Emergency Loan.
        val product = repo { getLoansWithLimits() }.first { it.loan.code == "302" }
        // A plain host activity lets start() build the real intent, which is then fed to the
        // activity under test.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BorrowLoanActivity.start(host, product)
        val controller = Robolectric.buildActivity(BorrowLoanActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // With recreate the form is read from the new instance, so the wait below only succeeds if
        // the product name survives recreation.
        val v = (if (recreate) controller.recreate() else controller).get().findViewById<View>(R.id.rootActivityBorrowLoan)
        waitFor("borrow form") { v.findViewById<TextView>(R.id.tv_borrow_loan_name)?.text == "Emergency Loan" }
        return v
    }

    @Test
    fun borrowLoanActivityBorrowsTheProductGivenToIt() {
        val v = emergencyLoanForm(recreate = false)
        // 10001 is over the 10,000 limit, so the field gets an error.
        assertTrue(submit(v, R.id.et_borrow_loan, R.id.til_borrow_loan, R.id.btn_borrow, "10001") != null)
        submit(v, R.id.et_borrow_loan, R.id.til_borrow_loan, R.id.btn_borrow, "3000")
        awaitDialog("Are you sure you want to borrow KES 3,000.00?")
        clickDialog(positive = true)
        awaitDialog("Your Emergency Loan of KES 3,000.00 has been credited")
        // 25,000 plus the 3,000 borrowed.
        assertEquals("28000.00", savingsBalance())
    }

    @Test
    fun borrowLoanActivityKeepsItsProductAfterRecreation() {
        // Passing depends only on the form showing the product name after recreation.
        emergencyLoanForm(recreate = true)
    }

    @Test
    fun repaySendsTheStkPushAndShowsItsNarration() {
        signIn()
        val v = openProduct(R.id.cv_loans_repay, "Development Loan", "_repay").requireView()
        assertEquals("KES 12,000.00", v.findViewById<TextView>(R.id.tv_loan_qualified).text.toString())
        for (refused in listOf("", "9", "70001")) {
            // Empty, under 10 and over 70000 are all refused, as in the deposit form.
            assertTrue(refused, submit(v, R.id.et_repay_loan, R.id.til_repay_loan, R.id.btn_repay, refused) != null)
        }
        submit(v, R.id.et_repay_loan, R.id.til_repay_loan, R.id.btn_repay, "2000")
        awaitDialog("An M-Pesa prompt of KES 2,000.00 has been sent to 254712345678 for your Development Loan")
        assertTrue("Loan Repayment" in latestDialogText())
        // Repaying 2,000 lowers the loan's book balance from 12,000 to 10,000.
        assertEquals(10000.0, repo { getLoansWithLimits() }.first { it.loan.code == "301" }.limit.bookBalance, 0.0)
    }

    @Test
    fun repayRefusedByTheSaccoShowsItsReason() {
        signIn()
        val v = openProduct(R.id.cv_loans_repay, "Emergency Loan", "_repay").requireView()
        submit(v, R.id.et_repay_loan, R.id.til_repay_loan, R.id.btn_repay, "500")
        // Nothing is owed on this product, so the SACCO's refusal is shown.
        awaitDialog("You have no outstanding Emergency Loan")
    }

    @Test
    fun loanTransactionsListOrTheEmptyState() {
        signIn()
        var tab = mainTab(R.id.nav_loans).second.requireView()
        val list = tab.findViewById<RecyclerView>(R.id.rv_loan_transactions)
        waitFor("loan transactions") { texts(list).any { "Loan repayment (M-Pesa): Development Loan" in it } }
        assertTrue(texts(list).toString(), "Mon, 20 May 2024" in texts(list))
        // Only loan transactions are listed, so no deposit or withdrawal appears.
        assertTrue(texts(list).none { "Deposit" in it || "Withdrawal" in it })

        // After switching to a member with no loans, the reopened tab shows the empty state
        // instead of the list.
        signInJohn()
        tab = mainTab(R.id.nav_loans).second.requireView()
        waitFor("empty state") { tab.findViewById<View>(R.id.layout_loans_empty).visibility == View.VISIBLE }
        assertFalse(tab.findViewById<View>(R.id.rv_loan_transactions).isShown)
        assertTrue("No loan transactions" in tab.findViewById<TextView>(R.id.tv_loans_empty_message).text)
    }
}
