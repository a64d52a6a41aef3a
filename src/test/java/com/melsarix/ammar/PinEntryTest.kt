/*
 * Enters a PIN on AuthenticateActivity's PassCodeView by clicking its digit keys, then checks the
 * result. A correct PIN finishes the screen and opens MainActivity. A wrong PIN shows a toast,
 * turns the pad's dot strokes red, and leaves the pad ready for a new attempt. Keys are found by
 * walking the pad's view tree for TextViews whose text is the digit.
 */
package com.melsarix.ammar

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.TextView
import com.melsarix.ammar.ui.authenticate.AuthenticateActivity
import com.melsarix.ammar.ui.v2.MainActivity
import com.melsarix.ammar.ui.views.PassCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PinEntryTest : MemberFlowTest() {

    private fun open(): AuthenticateActivity {
        signIn()
        return Robolectric.buildActivity(AuthenticateActivity::class.java).setup().get()
    }

    /**
     * For each digit, clicks the first key whose text equals that digit; if the pad has no such
     * key, first() throws.
     */
    private fun AuthenticateActivity.enter(pin: String) {
        val pad = findViewById<PassCodeView>(R.id.pass_code_view)
        pin.forEach { digit -> pad.keys().first { it.text == digit.toString() }.performClick() }
    }

    /**
     * Collects the TextViews depth-first, going into nested groups and skipping views of any other
     * kind.
     */
    private fun ViewGroup.keys(): List<TextView> = (0 until childCount).map { getChildAt(it) }
        .flatMap { if (it is ViewGroup) it.keys() else listOfNotNull(it as? TextView) }

    // The pad's four dots: their stroke turns red when the pad marks an error
    private fun AuthenticateActivity.dotColors() =
        (findViewById<PassCodeView>(R.id.pass_code_view).getChildAt(0) as ViewGroup).let { row ->
            (0 until row.childCount).map { shadowOf(row.getChildAt(it).background as GradientDrawable).strokeColor }
        }

    @Test
    fun fourDigitsLogInAndOpenMain() {
        val screen = open()
        assertEquals("Jane Wanjiku Mwangi", screen.findViewById<TextView>(R.id.tvFullName).text.toString())
        // No submit button is pressed: the fourth digit is enough to start the log-in.
        screen.enter("1234")
        waitUntil("log-in") { screen.isFinishing }
        assertEquals(MainActivity::class.java.name, nextScreen(screen))
    }

    @Test
    fun wrongPinResetsThePadMarksTheErrorAndShowsTheReason() {
        val screen = open()
        screen.enter("9999")
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Wrong PIN" }
        // All four dot strokes must be red, which shows the pad marked the error.
        assertEquals(List(4) { Color.RED }, screen.dotColors())
        assertFalse(screen.isFinishing)

        screen.enter("1234") // accepted only if the pad was emptied
        waitUntil("log-in after the reset") { screen.isFinishing }
        assertEquals(MainActivity::class.java.name, nextScreen(screen))
    }
}
