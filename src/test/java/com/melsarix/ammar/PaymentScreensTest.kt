package com.melsarix.ammar

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.ui.selected_acc.SelectedAccount
import com.melsarix.ammar.ui.v2.MainActivity
import com.melsarix.ammar.ui.v2.fragments.payments.PaymentsFragment
import ke.co.centrino.ig_sacco_v2.ui.v2.fragments.home.HomeFragment
import kotlinx.coroutines.runBlocking
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers for driving the payment screens (the job tests of issue 8), as members so they clash with nobody's. */
abstract class PaymentScreensTest : SaccoTest() {

    fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun View.tap(id: Int = View.NO_ID) {
        (if (id == View.NO_ID) this else findViewById<View>(id)).performClick()
        // Settles after every tap, so work started by the click runs before the asserts.
        settle()
    }

    fun View.error(id: Int): String? = findViewById<TextInputLayout>(id).error?.toString()

    /** The rows a RecyclerView shows, after a layout pass. */
    fun RecyclerView.rows(): List<View> {
        // A RecyclerView creates child rows only during layout, so it is measured and laid out at
        // a fixed 1080x1920 first. Without this, childCount is 0.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Returns the first page of the type, and throws if there is none.
     */
    inline fun <reified T : Fragment> FragmentActivity.page(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().first()

    inline fun <reified T : View> Activity.views(): List<T> = allViews(window.decorView).filterIsInstance<T>()

    /**
     * Depth-first, with each parent before its children and v itself first.
     */
    fun allViews(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    /** Jane's Ordinary Savings book balance, asked through the app's repository. */
    fun savingsBook(): String = runBlocking {
        val balance = GlobalContext.get().koin.get<TransactionRepository>()
            .getAccountBalance(Account(101, "Ordinary Savings", null, "A-1001"))
        // A failed balance fails the test, and the message prints the Resource.
        assertTrue("$balance", balance is Resource.Success)
        (balance as Resource.Success).data.bookBalance
    }

    /** Signs in, opens the main screen, and goes Home's shortcut -> account type card -> the SelectedAccount it opens. */
    fun selectedAccountFromHome(shortcut: Int, typeCard: Int): SelectedAccount {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // Home is shown under the tag "default", and the account-type dialog under "accs".
        val home = main.supportFragmentManager.findFragmentByTag("default") as HomeFragment
        home.requireView().tap(shortcut)
        (home.childFragmentManager.findFragmentByTag("accs") as DialogFragment).requireView().tap(typeCard)
        // Robolectric records the started Intent but does not launch it, so SelectedAccount is
        // built from that Intent.
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(SelectedAccount::class.java, intent).setup().get()
    }

    /** Signs in, opens the main screen and its Payments tab; returns the tab's page of the given type. */
    inline fun <reified T : Fragment> paymentsTab(): T {
        signIn()
        val payments = mainTab(R.id.nav_payments).second as PaymentsFragment
        // single() requires exactly one page of the type in the tab.
        return payments.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** The account rows SelectedAccount lists once the stand-in has answered. */
    fun accountRows(screen: SelectedAccount): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.rv_selected_accs)
        // Waits for the adapter to have items, because rows() lays out only what the adapter
        // holds.
        waitUntil("accounts") { (list.adapter?.itemCount ?: 0) > 0 }
        return list.rows()
    }
}
