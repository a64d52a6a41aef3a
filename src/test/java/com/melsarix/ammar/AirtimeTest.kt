/*
 * Drives airtime purchase under Robolectric: buying for the member's own number from the activity,
 * buying for another number from the payments tab, and form validation. A purchase shows a
 * confirmation dialog, which clickDialog accepts, then a result dialog. The savings book balance
 * is checked afterwards.
 */
package com.melsarix.ammar

import com.melsarix.ammar.ui.buyairtime.BuyAirtimeActivity
import com.melsarix.ammar.ui.buyairtime.BuyAirtimeMyNumberFragment
import com.melsarix.ammar.ui.buyairtime.BuyAirtimeOtherNumberFragment
import com.melsarix.ammar.ui.v2.fragments.payments.AirtimePaymentsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class AirtimeTest : PaymentScreensTest() {

    private fun open(): BuyAirtimeActivity {
        signIn()
        return Robolectric.buildActivity(BuyAirtimeActivity::class.java).setup().get().also { settle() }
    }

    @Test
    fun buysAirtimeForOwnNumber() {
        open().page<BuyAirtimeMyNumberFragment>().requireView().run {
            type(R.id.etAmount, "100")
            tap(R.id.btnBuy)
        }
        // The confirmation shows the amount with two decimals and the member's own number in
        // grouped +254 form.
        assertTrue(latestDialogText().contains("Buy KES 100.00 airtime for +254 712 345 678?"))
        clickDialog()
        assertTrue(awaitDialog("airtime").contains("You have bought airtime of KES 100.00 for 254712345678"))
        // 24900.00 here and 24950.00 below both add back to 25000.00, so each test expects the
        // same starting balance.
        assertEquals("24900.00", savingsBook())
    }

    @Test
    fun paymentsTabsBuyAirtimeForAnotherNumber() {
        val airtime = paymentsTab<AirtimePaymentsFragment>()
        airtime.childFragmentManager.fragments.filterIsInstance<BuyAirtimeOtherNumberFragment>().single()
            .requireView().run {
                // The spaces and the + are dropped, so the result names 254733112233.
                type(R.id.etRecipientNumber, "+254 733 112 233")
                type(R.id.etAmount, "50")
                tap(R.id.btnBuy)
            }
        clickDialog()
        assertTrue(awaitDialog("airtime").contains("You have bought airtime of KES 50.00 for 254733112233"))
        assertEquals("24950.00", savingsBook())
    }

    @Test
    fun formsRefuseBadAmountsAndNumbers() {
        val screen = open()
        val dialogs = ShadowDialog.getShownDialogs().size
        screen.page<BuyAirtimeMyNumberFragment>().requireView().run {
            // An empty amount, one below 10 and one above 5000 each get their own error on the
            // amount field.
            for ((amount, error) in listOf("" to R.string.no_amount_entered_error,
                    "9" to R.string.amount_is_less_than_10_error, "5001" to R.string.amount_is_greater_than_5K_error)) {
                type(R.id.etAmount, amount)
                tap(R.id.btnBuy)
                assertEquals(screen.getString(error), error(R.id.tilAmount))
            }
        }
        screen.page<BuyAirtimeOtherNumberFragment>().requireView().run {
            // An incomplete number is refused on the number field.
            type(R.id.etRecipientNumber, "0733 112")
            type(R.id.etAmount, "50")
            tap(R.id.btnBuy)
            assertEquals(screen.getString(R.string.mobile_number_invalid_error), error(R.id.tilRecipientNumber))
        }
        // An unchanged dialog count means no confirmation was ever shown.
        assertEquals("nothing is bought", dialogs, ShadowDialog.getShownDialogs().size)
    }
}
