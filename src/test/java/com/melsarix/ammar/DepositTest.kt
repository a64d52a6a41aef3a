/*
 * Tests the deposit form, reached from the home shortcut through an account type and its first
 * account's sheet. depositForm returns both the screen and the sheet's view: the view takes the
 * typing and taps, and the screen resolves string resources. The success path checks the
 * confirmation text, the M-Pesa prompt dialog and the savings book. The refusal path checks the
 * reason the SACCO returns, and validation is checked through field errors while no dialog is
 * shown.
 */
package com.melsarix.ammar

import android.view.View
import com.melsarix.ammar.ui.selected_acc.SelectedAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class DepositTest : PaymentScreensTest() {

    // Home's deposit shortcut -> account type -> the first account -> the deposit form of its sheet
    private fun depositForm(typeCard: Int): Pair<SelectedAccount, View> {
        val screen = selectedAccountFromHome(R.id.ll_home_deposit, typeCard)
        // Row 0 is the first account of the chosen type; its sheet is then found by the tag
        // "selected_acc".
        accountRows(screen)[0].tap()
        return screen to screen.supportFragmentManager.findFragmentByTag("selected_acc")!!.requireView()
    }

    @Test
    fun homeDepositSendsTheStkPush() {
        val (_, form) = depositForm(R.id.cv_balance_savings)
        form.type(R.id.etAmount, "2000")
        form.tap(R.id.btn_deposit)
        assertTrue(latestDialogText().contains("Deposit KES 2000 to savings account Ordinary Savings"))
        clickDialog()
        assertTrue(awaitDialog("M-Pesa prompt").contains(
            "An M-Pesa prompt of KES 2,000.00 has been sent to 254712345678 for your Ordinary Savings 101-712345678-01"))
        assertEquals("27000.00", savingsBook())
    }

    @Test
    fun refusedDepositShowsTheReason() {
        val (_, form) = depositForm(R.id.cv_balance_loans)
        form.type(R.id.etAmount, "20000")
        form.tap(R.id.btn_deposit)
        clickDialog()
        assertTrue(awaitDialog("Error in processing").contains(
            "The amount exceeds the outstanding Development Loan of KES 12,000.00"))
    }

    @Test
    fun depositFormRefusesBadAmounts() {
        val (screen, form) = depositForm(R.id.cv_balance_investments)
        // The dialog count before the loop; an equal count afterwards shows that no invalid amount
        // reached the confirmation.
        val dialogs = ShadowDialog.getShownDialogs().size
        // An empty amount, one below 10 and one above 70000 each map to their own error string.
        for ((amount, error) in listOf("" to R.string.no_amount_entered_error,
                "9" to R.string.amount_is_less_than_10_error, "70001" to R.string.amount_is_greater_than_70k_error)) {
            form.type(R.id.etAmount, amount)
            form.tap(R.id.btn_deposit)
            assertEquals(screen.getString(error), form.error(R.id.tilAmount))
        }
        assertEquals("no confirmation", dialogs, ShadowDialog.getShownDialogs().size)
    }
}
