/*
 * Stops payment channels through the account tab's sheet and through StopChannelActivity, and
 * checks each result against the channel list the repository reports afterwards.
 * channelsAtTheSacco maps that list to type descriptions, so the assertions compare plain names.
 */
package com.melsarix.ammar

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melsarix.ammar.ui.stopchannel.StopChannelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ChannelsTest : MemberJobsTest() {

    private fun channelsAtTheSacco() = repo { getChannels() }.map { it.typeDescription }

    @Test
    fun accountTabListsChannelsAndStopsOne() {
        signIn()
        val tab = mainTab(R.id.nav_account).second
        tab.requireView().findViewById<View>(R.id.cv_home_stop_channels).performClick()
        val list = shown(tab, "channels").requireView().findViewById<RecyclerView>(R.id.rvStopChannels)
        clickItem(list, "ATM Card")
        // The other channels stay listed while the confirmation dialog is up.
        assertTrue(texts(list).containsAll(listOf("Mobile Banking", "2547****5678")))
        awaitDialog("Are you sure you want to stop ATM Card?")
        clickDialog(positive = true)
        awaitDialog("Your ATM Card 5399 **** **** 0917 has been stopped")
        assertEquals(listOf("Mobile Banking"), channelsAtTheSacco())
    }

    @Test
    fun stopChannelActivityStopsRefusesAStoppedOneAndShowsNone() {
        signInJohn()
        var activity = Robolectric.buildActivity(StopChannelActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvStopChannels)
        clickItem(list, "Mobile Banking")
        awaitDialog("Are you sure you want to stop Mobile Banking?")
        clickDialog(positive = true)
        awaitDialog("Your Mobile Banking 2547****6789 has been stopped")
        clickDialog(positive = false)
        assertEquals(emptyList<String>(), channelsAtTheSacco())

        clickItem(list, "Mobile Banking") // still on screen: the SACCO refuses it now
        clickDialog(positive = true)
        awaitDialog("You have no channel of type 1")

        // A fresh activity with no channels left shows the not-subscribed dialog, and dismissing
        // that dialog finishes the activity.
        activity = Robolectric.buildActivity(StopChannelActivity::class.java).setup().get()
        awaitDialog("You are not subscribed to any channels")
        clickDialog(positive = false)
        assertTrue(activity.isFinishing)
    }
}
