/*
 * Drives the change-PIN flow from the account tab and from the profile screen, then checks which
 * PIN the repository accepts. form finds the dialog of the DialogFragment tagged "change_pin", and
 * save fills its three fields and clicks save, so each test opens the form, saves, then waits for
 * the screen to finish. pinWorks logs in through the AuthenticationRepository bound in Koin, so
 * each test's verdict comes from the repository rather than from what the screen shows.
 */
package com.melsarix.ammar

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.ui.authenticate.AuthenticateActivity
import com.melsarix.ammar.ui.profile.ProfileActivity
import com.melsarix.ammar.ui.v2.MainActivity
import kotlinx.coroutines.runBlocking
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.AuthenticationRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ChangePinTest : MemberJobsTest() {

    /**
     * The dialog is read inside the predicate on every poll, so the value returned is the one last
     * seen while it was showing.
     */
    private fun form(activity: FragmentActivity): Dialog {
        var dialog: Dialog? = null
        waitFor("PIN form") {
            dialog = (activity.supportFragmentManager.findFragmentByTag("change_pin") as? DialogFragment)?.dialog
            dialog?.isShowing == true
        }
        return dialog!!
    }

    private fun save(form: Dialog, old: String, new: String, confirm: String) {
        form.findViewById<EditText>(R.id.etOldPin).setText(old)
        form.findViewById<EditText>(R.id.etNewPin).setText(new)
        form.findViewById<EditText>(R.id.et_confirm_new_pin).setText(confirm)
        form.findViewById<View>(R.id.btnSave).performClick()
    }

    /**
     * Yields null when the layout has no error, so assertEquals against a string resource fails on
     * a missing error as well as on a wrong one.
     */
    private fun Dialog.error(layout: Int) = findViewById<TextInputLayout>(layout).error?.toString()

    /**
     * runBlocking turns the suspend login into a plain Boolean: after a change from 1234 to 4321,
     * pinWorks(1234) is false and pinWorks(4321) is true.
     */
    private fun pinWorks(pin: Int) = runBlocking {
        GlobalContext.get().koin.get<AuthenticationRepository>().login(JANE, pin) is Resource.Success
    }

    /**
     * Flattens the view tree depth-first, parent before children, so enterPin can search every
     * descendant of the keypad.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Each digit clicks the first TextView under the keypad whose text is exactly that digit;
     * first throws if a digit has no key.
     */
    private fun enterPin(activity: Activity, pin: String) = pin.forEach { digit ->
        views(activity.findViewById(R.id.pass_code_view)).first { it is TextView && it.text == digit.toString() }.performClick()
    }

    @Test
    fun accountTabChangesThePinThenPinEntryTakesTheNewOne() {
        signIn()
        val (main, tab) = mainTab(R.id.nav_account)
        tab.requireView().findViewById<View>(R.id.cv_home_change_pin).performClick()
        // Old PIN first, then equal new and confirmation values, so the form's checks pass and the
        // change reaches the repository.
        save(form(main), "1234", "4321", "4321")
        waitFor("PIN entry") { main.isFinishing }
        assertEquals(main.getString(R.string.pin_change_success), ShadowToast.getTextOfLatestToast())

        // The activity that main started next is built as the PIN entry screen, so the new PIN is
        // checked through the real keypad.
        val auth = Robolectric.buildActivity(AuthenticateActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        enterPin(auth, "4321")
        waitFor("main screen") { auth.isFinishing }
        assertNext(auth, MainActivity::class.java)
        assertTrue(!pinWorks(1234))
    }

    @Test
    fun profileRefusesBadFormsShowsTheSaccosReasonAndLogsOutOnSuccess() {
        signIn()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.navChangePin).performClick()
        val form = form(profile)
        // A mismatched confirmation sets an error on the confirmation field only.
        save(form, "1234", "4321", "4312")
        assertEquals(profile.getString(R.string.pins_do_not_match), form.error(R.id.tl_confirm_new_pin))
        // Three-digit PINs put the same length error on all three fields, and the dialog stays
        // open, so later saves reuse it.
        save(form, "123", "432", "432")
        val short = profile.getString(R.string.invalid_pin_error)
        assertEquals(listOf(short, short, short), listOf(R.id.tilOldPin, R.id.tilNewPin, R.id.tl_confirm_new_pin).map { form.error(it) })
        assertTrue(form.isShowing)

        // With a wrong old PIN the refusal dialog is dismissed and the original PIN still logs in.
        save(form, "9999", "4321", "4321")
        awaitDialog("Wrong PIN")
        clickDialog(positive = false)
        assertTrue(pinWorks(1234))

        profile.findViewById<View>(R.id.navChangePin).performClick()
        save(form(profile), "1234", "4321", "4321")
        waitFor("log out") { profile.isFinishing }
        val next = shadowOf(profile).nextStartedActivity
        assertEquals(AuthenticateActivity::class.java.name, next.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK shows that logging out drops the back stack instead of
        // returning to the profile.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(pinWorks(4321))
    }

    @Test
    fun pinFormOpenedBeforeRecreationStillChangesThePin() {
        signIn()
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.navChangePin).performClick()
        // The form must be showing before recreate, so the test covers a dialog the fragment
        // manager restores, not one opened afresh.
        form(controller.get())
        val profile = controller.recreate().get()
        save(form(profile), "1234", "4321", "4321")
        waitFor("log out") { profile.isFinishing }
        assertTrue(pinWorks(4321))
    }
}
