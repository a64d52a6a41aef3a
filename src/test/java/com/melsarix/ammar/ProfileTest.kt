/*
 * Checks the member details on the main screen's account tab and on ProfileActivity. Picking a
 * photo through the content chooser result stores its Uri in ObjectStorage, and every screen that
 * shows the photo reads it from there. The profile menu entries are checked through the intents
 * they start: share opens a chooser, app info opens AboutActivity, and log out opens
 * AuthenticateActivity and clears the task. Intents are captured through Robolectric's shadow of
 * the activity rather than actually launched.
 */
package com.melsarix.ammar

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melsarix.ammar.ui.about.AboutActivity
import com.melsarix.ammar.ui.authenticate.AuthenticateActivity
import com.melsarix.ammar.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ProfileTest : MemberJobsTest() {

    private fun profile() = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()

    /**
     * Returns the intent that the click started, taken from the shadow's queue of started
     * activities.
     */
    private fun click(activity: Activity, id: Int): Intent {
        activity.findViewById<View>(id).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun accountTabShowsTheMemberAndOpensTheProfile() {
        signIn()
        val (main, tab) = mainTab(R.id.nav_account)
        val v = tab.requireView()
        // The phone number is shown with a plus sign and spaces in it.
        assertEquals(
            listOf("Jane Wanjiku Mwangi", "+254 712 345 678", "28765432"),
            listOf(R.id.tv_home_acc_name, R.id.tv_home_acc_phone, R.id.tv_home_acc_id).map { v.findViewById<TextView>(it).text.toString() }
        )
        v.findViewById<View>(R.id.imageButton_home_acc).performClick()
        assertNext(main, ProfileActivity::class.java)
    }

    @Test
    fun photoChosenThroughImagePickerIsKeptAndShown() {
        signIn()
        // a picture the ImageView can load without file descriptors (which Robolectric on JDK 17 cannot close)
        val uri = Uri.parse("android.resource://com.melsarix.ammar/${R.color.colorAccent}")
        val accent = RuntimeEnvironment.getApplication().getColor(R.color.colorAccent)
        // A resource Uri for a color resource loads as a ColorDrawable, so matching its color is
        // how the tests detect the chosen picture.
        fun ImageView.showsPhoto() = (drawable as? ColorDrawable)?.color == accent

        val profile = profile()
        assertTrue(!profile.findViewById<ImageView>(R.id.iv_profile).showsPhoto())
        profile.findViewById<View>(R.id.iv_profile).performClick()
        // The click must start an activity for a result; its request is replied to below.
        val pick = shadowOf(profile).nextStartedActivityForResult
        // The started intent is a wrapper that carries the real get-content intent in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)
        // Answers that request with RESULT_OK and the picture's Uri, as a picker would.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(uri.toString(), storage.userProfileImage)
        assertTrue(profile.findViewById<ImageView>(R.id.iv_profile).showsPhoto())

        // A new ProfileActivity shows the photo too, so it is read back from storage rather than
        // held only in the first screen.
        assertTrue(profile().findViewById<ImageView>(R.id.iv_profile).showsPhoto())
        val tab = mainTab(R.id.nav_account).second.requireView()
        assertTrue(tab.findViewById<ImageView>(R.id.circleImageView_home_acc).showsPhoto())
    }

    @Test
    fun profileSharesOpensAboutAndLogsOut() {
        signIn()
        val profile = profile()
        assertEquals("Log out", profile.findViewById<View>(R.id.navLogout).findViewById<TextView>(R.id.tvTitle).text.toString())
        val chooser = click(profile, R.id.navShare)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text ends with the app's store page address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=com.melsarix.ammar"))

        // Builds AboutActivity from the intent the app info entry started, to check the app name
        // and version it shows.
        val about = Robolectric.buildActivity(AboutActivity::class.java, click(profile, R.id.navAppInfo)).setup().get()
        assertEquals("Ammar Sacco", about.findViewById<TextView>(R.id.tv_about_app_name).text.toString())
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.tv_about_version).text.toString())

        val logout = click(profile, R.id.navLogout)
        assertEquals(AuthenticateActivity::class.java.name, logout.component?.className)
        // Logging out clears the task, so no signed-in screen stays behind the authentication
        // screen.
        assertTrue(logout.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(profile.isFinishing)
    }
}
