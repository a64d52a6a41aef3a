/*
 * Pays a bill and buys goods through the merchant payment screens, then checks the confirmation,
 * the result dialog and the savings book balance afterwards. It also checks that each form's
 * validation errors appear and that no dialog opens for bad input. The pay bill form is reached
 * two ways: from the main screen's Payments tab and from PayMerchantsActivity. Both forms are
 * driven through their fragment's root view with the type, tap and error helpers of
 * PaymentScreensTest.
 */
package com.melsarix.ammar

import com.melsarix.ammar.ui.payMerchants.BuyGoodsFragment
import com.melsarix.ammar.ui.payMerchants.PayBillFragment
import com.melsarix.ammar.ui.payMerchants.PayMerchantsActivity
import com.melsarix.ammar.ui.v2.fragments.payments.MpesaPayments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class MerchantsTest : PaymentScreensTest() {

    private fun open(): PayMerchantsActivity {
        signIn()
        // settle lets the activity's pages attach and lay out before page<T>() looks for them.
        return Robolectric.buildActivity(PayMerchantsActivity::class.java).setup().get().also { settle() }
    }

    @Test
    fun paysABillFromThePaymentsTab() {
        val tab = paymentsTab<MpesaPayments>()
        // The Payments tab must hold exactly one PayBillFragment, or single() fails.
        tab.childFragmentManager.fragments.filterIsInstance<PayBillFragment>().single().requireView().run {
            type(R.id.etPayBillNumber, "888880")
            type(R.id.etAccountNumber, "14234567890")
            type(R.id.etAmount, "1500")
            tap(R.id.btnPay)
        }
        // The confirmation shows the amount as a decimal number, so "1500" is shown as "1500.0".
        assertTrue(latestDialogText().contains("Pay Ksh. 1500.0 to 888880 for account 14234567890?"))
        // Presses the positive button to confirm; the payment request goes out only after this.
        clickDialog()
        val result = awaitDialog("paid")
        assertTrue(result, result.contains("You have paid KES 1,500.00") && result.contains("888880") &&
            result.contains("14234567890"))
        // 23500.00 + 1500 = 25000.00, the same as 24250.00 + 750 in the till test, so both tests
        // expect the same opening book balance from the freshly started SaccoServer.
        assertEquals("23500.00", savingsBook())
    }

    @Test
    fun buysGoodsFromPayMerchants() {
        open().page<BuyGoodsFragment>().requireView().run {
            type(R.id.etTillNumber, "512345")
            type(R.id.etAmount, "750")
            tap(R.id.btnPay)
        }
        assertTrue(latestDialogText().contains("Pay Ksh. 750.0 to 512345?"))
        clickDialog()
        assertTrue(awaitDialog("paid").contains("You have paid KES 750.00 to till 512345"))
        assertEquals("24250.00", savingsBook())
    }

    @Test
    fun formsRefuseBadNumbersAndAmounts() {
        val screen = open()
        // Counts the dialogs shown so far; the final assert compares against this count to show
        // that no confirmation ever opened.
        val dialogs = ShadowDialog.getShownDialogs().size
        fun s(id: Int) = screen.getString(id)
        screen.page<PayBillFragment>().requireView().run {
            tap(R.id.btnPay)
            // An empty pay bill form yields three errors, listed in field order.
            assertEquals(listOf(s(R.string.no_paybill_entered_error), s(R.string.no_account_number_entered_error),
                s(R.string.no_amount_entered_error)),
                listOf(error(R.id.tilPayBillNumber), error(R.id.tilAccountNumber), error(R.id.tilAmount)))
            // "8888" is refused as a pay bill number and 9 as below the minimum, both in one tap;
            // the account number is left empty here and is not checked again.
            type(R.id.etPayBillNumber, "8888")
            type(R.id.etAmount, "9")
            tap(R.id.btnPay)
            assertEquals(s(R.string.invalid_paybill_number), error(R.id.tilPayBillNumber))
            assertEquals(s(R.string.amount_is_less_than_10_error), error(R.id.tilAmount))
            type(R.id.etAmount, "1000000")
            tap(R.id.btnPay)
            assertEquals(s(R.string.amount_is_greater_than_999k_error), error(R.id.tilAmount))
        }
        screen.page<BuyGoodsFragment>().requireView().run {
            tap(R.id.btnPay)
            assertEquals(s(R.string.no_till_number_entered_error), error(R.id.tilTillNumber))
            assertEquals(s(R.string.no_amount_entered_error), error(R.id.tilAmount))
            type(R.id.etTillNumber, "5123")
            type(R.id.etAmount, "9")
            tap(R.id.btnPay)
            // This message is compared as a literal string rather than a string resource.
            assertEquals("Please enter a valid till number", error(R.id.tilTillNumber))
            assertEquals(s(R.string.amount_is_less_than_10_error), error(R.id.tilAmount))
            type(R.id.etAmount, "1000000")
            tap(R.id.btnPay)
            assertEquals(s(R.string.amount_is_greater_than_999k_error), error(R.id.tilAmount))
        }
        assertEquals("nothing is paid", dialogs, ShadowDialog.getShownDialogs().size)
    }
}
