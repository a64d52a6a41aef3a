/*
 * Fills SendToBankActivity's form with an account number, account name and amount, picks a bank
 * from the list loaded from the server, and presses the screen's only Button. A valid transfer
 * shows a success dialog, clears the amount field and lowers the savings book balance. Bad account
 * numbers, amounts and banks only set errors on the form's input layouts and never open a dialog.
 * The bank list loads asynchronously, so the tests wait for the list's adapter before they read or
 * set the bank.
 */
package com.melsarix.ammar

import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import com.melsarix.ammar.ui.send_to_bank.SendToBankActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class SendToBankTest : PaymentScreensTest() {

    private fun open(): SendToBankActivity {
        signIn()
        return Robolectric.buildActivity(SendToBankActivity::class.java).setup().get()
    }

    /**
     * Fills the three fields through the window's root view, then taps the send button;
     * views<Button>().single() fails unless the window holds exactly one Button.
     */
    private fun SendToBankActivity.fill(accountNumber: String, name: String, amount: String) {
        window.decorView.run {
            type(R.id.et_send_to_bank_acc_no, accountNumber)
            type(R.id.et_send_to_bank_acc_name, name)
            type(R.id.et_send_to_bank_acc_amount, amount)
        }
        views<Button>().single().tap()
    }

    @Test
    fun sendsToTheBankChosenFromTheStandInsList() {
        val screen = open()
        val banks = screen.findViewById<AutoCompleteTextView>(R.id.act_send_to_bank_banks)
        // The adapter is set only once the bank list has loaded.
        waitUntil("banks") { banks.adapter != null }
        val names = (0 until banks.adapter.count).map { banks.adapter.getItem(it).toString() }
        assertEquals(listOf("KCB Bank", "Co-operative Bank", "Equity Bank"), names)

        banks.setText(names[2], false) // as picking it from the drop-down does
        screen.fill("0123456789", "Peter Ruto", "5000")
        assertTrue(awaitDialog("Success").contains("You have sent KES 5,000.00 by Pesalink to Equity Bank account 0123456789"))
        // The amount field is emptied after a successful transfer.
        assertEquals("", screen.findViewById<EditText>(R.id.et_send_to_bank_acc_amount).text.toString())
        // 20000.00 + 5000 = 25000.00, the same opening balance that the merchant payment tests
        // imply.
        assertEquals("20000.00", savingsBook())
    }

    @Test
    fun formRefusesBadAccountNumbersAndAmounts() {
        val screen = open()
        val dialogs = ShadowDialog.getShownDialogs().size
        val form = screen.window.decorView
        // With the fields empty, the screen reports all three missing fields at once.
        screen.fill("", "", "")
        assertEquals(listOf("Enter recipient's account number", "Enter recipient's account name", "Enter amount to send"),
            listOf(form.error(R.id.tl_send_to_bank_acc_no), form.error(R.id.tl_send_to_bank_acc_name),
                form.error(R.id.tl_send_to_bank_acc_amount)))
        // Each pair breaks both bounds in the same submit. In the first, "123" has 3 digits (fewer
        // than 4) and 9 is below 10. In the second, the 16-digit number has more than 15 digits
        // and 1000000 is above 999,999.
        for ((accountNumber, amount) in listOf("123" to "9", "1234567890123456" to "1000000")) {
            screen.fill(accountNumber, "Peter Ruto", amount)
            assertEquals("Account number should be between 4 and 15", form.error(R.id.tl_send_to_bank_acc_no))
            assertEquals("Amount should be between KES 10 and KES 999,999", form.error(R.id.tl_send_to_bank_acc_amount))
        }
        val banks = screen.findViewById<AutoCompleteTextView>(R.id.act_send_to_bank_banks)
        waitUntil("banks") { banks.adapter != null }
        // A blank bank and a name missing from the loaded list both give the same error.
        for (bank in listOf("", "Unknown Bank")) {
            banks.setText(bank, false)
            screen.fill("0123456789", "Peter Ruto", "5000")
            assertEquals("Select the recipient's bank", form.error(R.id.atl_send_to_bank_banks))
        }
        // None of the refused submits opened a dialog.
        assertEquals("nothing is sent", dialogs, ShadowDialog.getShownDialogs().size)
    }
}
