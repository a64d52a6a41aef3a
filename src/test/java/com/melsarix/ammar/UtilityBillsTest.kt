/*
 * Exercises PayUtilityActivity's single fragment container, which holds the bill list, the save
 * form and each bill's pay or delete popup menu. Helpers find the fragment now in the container,
 * wait for the list to show an expected row count, and drive the popup menu and its confirmation
 * dialog. Assertions also read bills back from the TransactionRepository held by Koin.
 */
package com.melsarix.ammar

import android.app.ProgressDialog
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melsarix.ammar.data.AppPayBillBillers
import com.melsarix.ammar.ui.payUtility.PayUtilityActivity
import com.melsarix.ammar.ui.payUtility.SaveUtilityFragment
import kotlinx.coroutines.runBlocking
import melsarix.android.core.data.repository.TransactionRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class UtilityBillsTest : PaymentScreensTest() {

    /**
     * Returns the controller rather than the activity so that a test can recreate the screen.
     */
    private fun open(): ActivityController<PayUtilityActivity> {
        signIn()
        return Robolectric.buildActivity(PayUtilityActivity::class.java).setup().also { settle() }
    }

    private fun PayUtilityActivity.list(): View =
        supportFragmentManager.findFragmentById(R.id.payUtilityContainer)!!.requireView()

    private fun bills(screen: PayUtilityActivity, count: Int): List<View> {
        val list = screen.list()
        // An empty list is recognised by the no-bills view becoming visible; any other count waits
        // until the adapter holds exactly that many items.
        waitUntil("$count bill(s)") {
            settle()
            if (count == 0) list.findViewById<View>(R.id.llNoBills).visibility == View.VISIBLE
            else list.findViewById<RecyclerView>(R.id.rvUtilityBills).adapter!!.itemCount == count
        }
        return list.findViewById<RecyclerView>(R.id.rvUtilityBills).rows().take(count)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    // Opens a bill's menu and picks the item, then confirms
    private fun choose(bill: View, item: Int) {
        bill.tap(R.id.imgMore)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The shadow's listener is called directly with the item, as if it had been picked from
        // the shown menu.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        settle()
        clickDialog()
    }

    @Test
    fun addsABillWithABillerAndKeepsItAcrossARestart() {
        val controller = open()
        bills(controller.get(), 0)
        for (amount in listOf("1200", "1500")) { // the second save of the same bill changes its amount
            controller.get().list().tap(R.id.fabAdd)
            val form = controller.get().supportFragmentManager.findFragmentById(R.id.payUtilityContainer) as SaveUtilityFragment
            form.requireView().run {
                // Position 2 of the billers spinner is the biller expected to be stored with
                // billerCode 444400.
                findViewById<Spinner>(R.id.spinnerBills).setSelection(2)
                settle()
                type(R.id.etAccountName, "Home water")
                type(R.id.etAccountNumber, "NW-40021")
                type(R.id.et_account_amount, amount)
                tap(R.id.btnSave)
            }
            bills(controller.get(), 1)
        }

        // After the recreation, the single row must show the later amount 1500, as an unformatted
        // Double (KES 1500.0).
        val bill = bills(controller.recreate().get(), 1).single()
        assertEquals(listOf("Home water", "NW-40021", "KES 1500.0"),
            listOf(bill.text(R.id.tvAccountName), bill.text(R.id.tvAccountNumber), bill.text(R.id.tv_account_amount)))
        val saved = runBlocking { GlobalContext.get().koin.get<TransactionRepository>().getUtilityBills() }
        assertTrue("$saved", saved.toString().contains("billerCode=444400"))
    }

    @Test
    fun paysThenDeletesASavedBill() {
        signIn()
        // The bill is saved into the repository before the screen opens, so the list's first load
        // already has one row.
        val kplc = AppPayBillBillers.getItems(RuntimeEnvironment.getApplication())[0]
        runBlocking {
            GlobalContext.get().koin.get<TransactionRepository>().saveUtilityBill(kplc, "Shop power", "14234567890", 2500.0)
        }
        val screen = Robolectric.buildActivity(PayUtilityActivity::class.java).setup().get()
        val bill = bills(screen, 1).single()

        choose(bill, R.id.menu_pay)
        val result = awaitDialog("paid")
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().single()
        // The progress text is built from the bill's name and amount; the result groups the amount
        // as KES 2,500.00, unlike the list.
        assertTrue(texts(progress.window!!.decorView).contains("Paying Shop power: KES 2500.0…"))
        assertTrue(result, result.contains("You have paid KES 2,500.00") && result.contains("888880"))
        assertFalse("progress dialog closed", progress.isShowing)
        // Paying lowers the savings book balance by 2,500, to 22500.00.
        assertEquals("22500.00", savingsBook())

        choose(bill, R.id.menu_delete)
        bills(screen, 0)
        val left = runBlocking { GlobalContext.get().koin.get<TransactionRepository>().getUtilityBills() }
        // After the delete, the repository's result wraps an empty list.
        assertEquals("Success(data=[])", left.toString())
    }

    @Test
    fun saveFormRefusesMissingFieldsAndAZeroAmount() {
        val screen = open().get()
        screen.list().tap(R.id.fabAdd)
        val form = screen.supportFragmentManager.findFragmentById(R.id.payUtilityContainer)!!.requireView()
        // Saving an empty form shows all three field errors at once.
        form.tap(R.id.btnSave)
        assertEquals(listOf("Please enter an account name", screen.getString(R.string.no_account_number_entered_error),
            screen.getString(R.string.no_account_amount)),
            listOf(form.error(R.id.tilAccountName), form.error(R.id.tilAccountNumber), form.error(R.id.tl_account_amount)))
        form.type(R.id.et_account_amount, "0")
        form.tap(R.id.btnSave)
        assertEquals(screen.getString(R.string.zero_account_amount), form.error(R.id.tl_account_amount))
        // A zero amount gets its own error, and the form stays in the container because nothing
        // was saved.
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.payUtilityContainer) is SaveUtilityFragment)
    }
}
