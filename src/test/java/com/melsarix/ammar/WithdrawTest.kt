/*
 * Checks both pages of the M-Pesa withdrawal screen, one for the member's own number and one for
 * another number. It compares the confirmation and result dialogs and the savings book balance
 * with the expected values. Each test signs in and opens a fresh WithdrawMpesaActivity.
 */
package com.melsarix.ammar

import com.melsarix.ammar.ui.withdrawmpesa.WithdrawMpesaActivity
import com.melsarix.ammar.ui.withdrawmpesa.WithdrawMyPhoneFragment
import com.melsarix.ammar.ui.withdrawmpesa.WithdrawOtherPhoneFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class WithdrawTest : PaymentScreensTest() {

    private fun open(): WithdrawMpesaActivity {
        signIn()
        return Robolectric.buildActivity(WithdrawMpesaActivity::class.java).setup().get().also { settle() }
    }

    @Test
    fun withdrawsToOwnAndOtherNumber() {
        val screen = open()
        screen.page<WithdrawMyPhoneFragment>().requireView().run {
            type(R.id.etAmount, "1000")
            tap(R.id.btnSend)
        }
        // The confirmation shows the member's own number; the result gives it in 254 form, and the
        // book balance drops by 1,000 to 24000.00.
        assertTrue(latestDialogText(), latestDialogText().contains("KES 1,000.00 to +254 712 345 678"))
        clickDialog()
        assertTrue(awaitDialog("withdrawn").contains("You have withdrawn KES 1,000.00 to M-Pesa 254712345678"))
        assertEquals("24000.00", savingsBook())

        screen.page<WithdrawOtherPhoneFragment>().requireView().run {
            // 0722 000 111 is expected back as 254722000111, with the spaces dropped and the
            // leading 0 replaced by 254.
            type(R.id.etRecipientNumber, "0722 000 111")
            type(R.id.etAmount, "500")
            tap(R.id.btnSend)
        }
        clickDialog()
        assertTrue(awaitDialog("withdrawn").contains("You have withdrawn KES 500.00 to M-Pesa 254722000111"))
        assertEquals("23500.00", savingsBook())
    }

    @Test
    fun overTheAvailableBalanceShowsTheReason() {
        val screen = open()
        screen.page<WithdrawMyPhoneFragment>().requireView().run {
            // 24950 is below the 25000.00 book balance but above the 24,900.00 available, so the
            // withdrawal is refused and the book balance stays the same.
            type(R.id.etAmount, "24950")
            tap(R.id.btnSend)
        }
        clickDialog()
        assertTrue(awaitDialog("Insufficient").contains("Insufficient funds: your available balance is KES 24,900.00"))
        assertEquals("25000.00", savingsBook())
    }

    @Test
    fun formsRefuseBadAmountsAndNumbers() {
        val screen = open()
        val dialogs = ShadowDialog.getShownDialogs().size
        screen.page<WithdrawMyPhoneFragment>().requireView().run {
            // Empty, 9 and 70001 each get their own amount error in turn on the same page.
            for ((amount, error) in listOf("" to R.string.no_amount_entered_error,
                    "9" to R.string.amount_is_less_than_10_error, "70001" to R.string.amount_is_greater_than_70k_error)) {
                type(R.id.etAmount, amount)
                tap(R.id.btnSend)
                assertEquals(screen.getString(error), error(R.id.tilAmount))
            }
        }
        screen.page<WithdrawOtherPhoneFragment>().requireView().run {
            type(R.id.etRecipientNumber, "0722 000")
            type(R.id.etAmount, "70001")
            tap(R.id.btnSend)
            assertEquals(screen.getString(R.string.mobile_number_invalid_error), error(R.id.tilRecipientNumber))
            assertEquals(screen.getString(R.string.amount_is_greater_than_70k_error), error(R.id.tilAmount))
        }
        // An unchanged dialog count shows that no form reached the confirmation dialog.
        assertEquals("nothing is sent", dialogs, ShadowDialog.getShownDialogs().size)
    }
}
