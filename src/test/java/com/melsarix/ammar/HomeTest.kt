/*
 * Tests MainActivity's home tab and bottom navigation. tab() reads whichever fragment sits in
 * frame_layout, home() waits until that is a HomeFragment with a view, and rows() binds each
 * adapter position into a fresh holder and reads its texts, so the list is checked whatever the
 * RecyclerView laid out. The data comes from the signed-in member: one has dated transactions,
 * another has none until two withdrawals are made through the repository, and in one test the
 * server is stopped before loading.
 */
package com.melsarix.ammar

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melsarix.ammar.ui.v2.MainActivity
import com.melsarix.ammar.ui.v2.fragments.AccountFragment
import com.melsarix.ammar.ui.v2.fragments.payments.PaymentsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import ke.co.centrino.ig_sacco_v2.ui.loans.LoansFragment
import ke.co.centrino.ig_sacco_v2.ui.v2.fragments.home.HomeFragment
import kotlinx.coroutines.runBlocking
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeTest : MemberFlowTest() {

    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Null until the activity adds a tab, so callers check the type and view before use.
     */
    private fun MainActivity.tab() = supportFragmentManager.findFragmentById(R.id.frame_layout)

    private fun MainActivity.home(): View {
        waitUntil("the home tab") { tab() is HomeFragment && tab()!!.view != null }
        return tab()!!.requireView()
    }

    // The list as the adapter draws it: a header is [date], a transaction [description, amount, time]
    private fun View.rows(): List<List<String>> {
        val rv = findViewById<RecyclerView>(R.id.rv_latest_transactions)
        val adapter = rv.adapter!!
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(rv, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            texts(holder.itemView)
        }
    }

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun homeShowsWelcomeDateAndLatestTransactionsByDate() {
        signIn()
        val home = open().home()
        waitUntil("the transactions") { home.shown(R.id.rv_latest_transactions) }
        assertEquals("Welcome, Jane Wanjiku Mwangi", texts(home.findViewById(R.id.tv_home_name)).single())
        // Expects today's date in the pattern "EEE, d MMM yyyy" under Locale.US.
        assertEquals(SimpleDateFormat("EEE, d MMM yyyy", Locale.US).format(Date()),
            texts(home.findViewById(R.id.tv_home_date)).single())
        assertEquals("Deposit", home.findViewById<View>(R.id.ll_home_deposit).findViewById<TextView>(R.id.tvHomeNavTitle).text.toString())
        // Newest date first, each header followed by its transactions; the withdrawal shows a
        // negative amount.
        assertEquals(listOf(
            listOf("Mon, 20 May 2024"), listOf("Loan repayment (M-Pesa): Development Loan", "08:05", "KES 2,000.00"),
            listOf("Fri, 10 May 2024"), listOf("Withdrawal to M-Pesa 254712345678", "14:30", "KES -1,500.00"),
            listOf("Thu, 2 May 2024"), listOf("Deposit (M-Pesa) to Ordinary Savings", "09:15", "KES 5,000.00"),
        ), home.rows())
    }

    @Test
    fun noTransactionsShowsTheEmptyStateAndPullToRefreshFetchesAgain() {
        signInJohn()
        val home = open().home()
        waitUntil("the empty state") { home.shown(R.id.layout_empty_transactions) }
        assertFalse(home.shown(R.id.rv_latest_transactions))

        runBlocking {
            val repository = GlobalContext.get().koin.get<TransactionRepository>()
            // The two withdrawals go through the repository, not the UI, so only the refresh can
            // bring them onto the list.
            repeat(2) { assertTrue(repository.withdrawToMpesa(100.0, JOHN) is Resource.Success<*>) }
        }
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.sr_transactions)
        // No pull gesture is simulated: the listener is read by reflection from
        // SwipeRefreshLayout's private field mListener and called directly.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh).let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        waitUntil("the new transactions") { home.shown(R.id.rv_latest_transactions) }
        assertFalse(home.shown(R.id.layout_empty_transactions))
        val today = texts(home.findViewById(R.id.tv_home_date)).single()
        // Row 0 is today's header in full and later rows are cut to their description, so both
        // withdrawals sit under one header.
        assertEquals(listOf(listOf(today), "Withdrawal to M-Pesa $JOHN", "Withdrawal to M-Pesa $JOHN"),
            home.rows().mapIndexed { i, row -> if (i == 0) row else row.first() })
    }

    @Test
    fun failedLoadStopsTheRefreshSpinnerAndShowsTheReason() {
        signIn()
        // Stopping the server before the activity opens makes the first load fail.
        server.stop()
        val home = open().home()
        waitUntil("the failure") { home.shown(R.id.layout_empty_transactions) }
        assertFalse(home.findViewById<SwipeRefreshLayout>(R.id.sr_transactions).isRefreshing)
        // Only a non-empty message is required, not its wording.
        assertTrue(texts(home.findViewById(R.id.tv_transactions_empty_message)).single().isNotEmpty())
    }

    @Test
    fun chosenTabStaysAfterRecreation() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().home()
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_nav_bar).selectedItemId = R.id.nav_loans
        waitUntil("the loans tab") { controller.get().tab() is LoansFragment }
        // recreate then settle, so both the selected nav item and the fragment are checked after
        // restore.
        val main = controller.recreate().get()
        settle()
        assertEquals(R.id.nav_loans, main.findViewById<BottomNavigationView>(R.id.bottom_nav_bar).selectedItemId)
        assertTrue(main.tab() is LoansFragment)
    }

    @Test
    fun bottomNavigationOpensPaymentsLoansAndAccountTabs() {
        signIn()
        val main = open()
        main.home()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_nav_bar)
        // Home comes last, so the loop also returns to home from another tab; isResumed waits for
        // more than attachment.
        mapOf(R.id.nav_payments to PaymentsFragment::class.java, R.id.nav_loans to LoansFragment::class.java,
            R.id.nav_account to AccountFragment::class.java, R.id.nav_home to HomeFragment::class.java)
            .forEach { (item, tab) ->
                nav.selectedItemId = item
                waitUntil(tab.simpleName) { tab.isInstance(main.tab()) && main.tab()!!.isResumed }
            }
    }
}
