/*
 * Opens the mini statement screen, picks an account type, then picks an account from the list the
 * server returns. Confirming the dialog shows the statement for that account. The first test also
 * checks that Back returns to the account type choice. The second test checks that a member with
 * no accounts of the type gets a dialog that closes the screen.
 */
package com.melsarix.ammar

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melsarix.ammar.ui.miniStatement.MiniStatementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MiniStatementTest : MemberJobsTest() {

    /**
     * Signs nobody in, so callers must call signIn or signInJohn first. Clicking the type button
     * starts the account lookup for that type.
     */
    private fun open(typeButton: Int): MiniStatementActivity {
        val activity = Robolectric.buildActivity(MiniStatementActivity::class.java).setup().get()
        activity.findViewById<View>(typeButton).performClick()
        return activity
    }

    @Test
    fun accountTypeThenAccountThenConfirmShowsTheStatement() {
        signIn()
        val activity = open(R.id.btnLoansAccount)
        clickItem(activity.findViewById<RecyclerView>(R.id.rvAccounts), "Development Loan")
        // Choosing an account hides the type chooser.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutSelectAccountType).visibility)
        awaitDialog("Development Loan")
        clickDialog(positive = true)
        awaitDialog("Mini statement for Development Loan 301-712345678-01:")
        assertTrue(latestDialogText(), "2024-05-20 Loan repayment (M-Pesa): Development Loan 2,000.00." in latestDialogText())
        assertTrue("Outstanding: KES 12,000.00" in latestDialogText())

        // Back returns to the account type chooser rather than finishing the activity.
        activity.onBackPressed() // back to the account types
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutSelectAccountType).visibility)
    }

    @Test
    fun noAccountsOfTheTypeSaysSoAndCloses() {
        // Uses the second member, whose device is already activated and for whom the lookup of
        // loan accounts finds none.
        signInJohn()
        val activity = open(R.id.btnLoansAccount)
        awaitDialog("No accounts found")
        clickDialog(positive = false)
        assertTrue(activity.isFinishing)
    }
}
