/*
 * Gives the job tests three things: a direct way to call TransactionRepository, waits for a child
 * fragment by tag and for a list row by its text, and a check of which activity was started next.
 * Each wait goes through waitFor, so the main looper and its clock keep running while the app
 * answers.
 */
package com.melsarix.ammar

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository
import org.junit.Assert.assertEquals
import org.koin.core.context.GlobalContext

/** Helpers of the loans, guarantors, channels, PIN and profile job tests */
abstract class MemberJobsTest : SaccoTest() {

    /**
     * Runs the repository call on Koin's TransactionRepository and returns its data; anything
     * other than a Success with data fails the test with that Resource's text.
     */
    fun <T> repo(call: suspend TransactionRepository.() -> Resource<T>): T = runBlocking {
        val result = GlobalContext.get().koin.get<TransactionRepository>().call()
        (result as? Resource.Success)?.data ?: throw AssertionError("$result")
    }

    /**
     * Waits until the tagged child fragment exists and has a view, then returns it.
     */
    fun shown(fragment: Fragment, tag: String): Fragment {
        waitFor(tag) { fragment.childFragmentManager.findFragmentByTag(tag)?.view != null }
        return fragment.childFragmentManager.findFragmentByTag(tag)!!
    }

    /**
     * Only rows currently laid out as children are searched. A row matches when any TextView
     * inside it contains the text, and the first match is clicked.
     */
    fun clickItem(list: RecyclerView, text: String) {
        var item: View? = null
        waitFor("item $text") {
            item = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).any { t -> text in t } }
            item != null
        }
        item!!.performClick()
    }

    fun assertNext(from: Activity, screen: Class<*>) = assertEquals(screen.name, nextScreen(from))
}
