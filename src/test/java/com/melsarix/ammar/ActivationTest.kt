/*
 * Drives the device activation screen under Robolectric in three cases: activating with the code
 * from an SMS, refusing bad input or a wrong code, and a change of device that sends a new code to
 * verify. Each test opens the screen after storing the device id, types and clicks, then waits for
 * the asynchronous result. It ends by checking the stored state and whether login works.
 */
package com.melsarix.ammar

import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.ui.activateDevice.ActivateDeviceActivity
import com.melsarix.ammar.ui.login.LoginActivity
import melsarix.android.core.data.model.Resource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class ActivationTest : MemberFlowTest() {

    /**
     * The device id is stored before setup so the screen finds it when it is created.
     */
    private fun open(): ActivateDeviceActivity {
        storage.deviceId = DEVICE
        return Robolectric.buildActivity(ActivateDeviceActivity::class.java).setup().get()
    }

    /**
     * True only when login returns Resource.Success.
     */
    private fun loginWorks(mobile: String, pin: Int) = login(mobile, pin) is Resource.Success

    @Test
    fun smsCodeActivatesThisDeviceThenLogIn() {
        val screen = open()
        screen.type(R.id.et_activate_phone, "0712345678")
        // The whole last SMS is typed as it is, so the screen must find the code inside the
        // message text.
        screen.type(R.id.et_activate_sms, server.sentSms(JANE).last())
        screen.click(R.id.btn_activate)
        waitUntil("activation") { screen.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextScreen(screen))
        assertTrue(storage.isDeviceActivated)
        assertTrue("the stand-in bound the stored device id", loginWorks(JANE, JANE_PIN))
    }

    @Test
    fun badInputIsMarkedAndAWrongCodeShowsTheReason() {
        val screen = open()
        // Five digits are too short and the text holds no code, so both fields get errors before
        // anything is sent.
        screen.type(R.id.et_activate_phone, "07123")
        screen.type(R.id.et_activate_sms, "Hello, no code here")
        screen.click(R.id.btn_activate)
        assertNotNull(screen.findViewById<TextInputLayout>(R.id.til_activate_phone).error)
        assertNotNull(screen.findViewById<TextInputLayout>(R.id.til_activate_sms).error)
        assertNull("nothing was sent", ShadowDialog.getLatestDialog())

        // Nine digits without the leading 0 pass validation, but the code in this message is
        // wrong; the refusal arrives later in a dialog.
        screen.type(R.id.et_activate_phone, "712345678")
        screen.type(R.id.et_activate_sms, "Your Example Cooperative activation code is: 1111\nDo not share")
        screen.click(R.id.btn_activate)
        waitUntil("the refusal") { latestDialogText().contains("Wrong activation code") }
        assertFalse(storage.isDeviceActivated)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun changeOfDeviceSendsANewCodeThatVerifiesThisDevice() {
        val screen = open()
        screen.type(R.id.et_activate_phone, "0723456789")
        screen.click(R.id.btn_change_device)
        waitUntil("the new SMS") { server.sentSms(JOHN).isNotEmpty() && latestDialogText().contains("sent") }
        assertEquals(android.view.View.VISIBLE, screen.findViewById<android.view.View>(R.id.btn_verify_reactivation).visibility)
        // Before verification, this member's login still fails.
        assertFalse("still bound to the old device", loginWorks(JOHN, JOHN_PIN))

        screen.type(R.id.et_activate_sms, server.sentSms(JOHN).single())
        screen.click(R.id.btn_verify_reactivation)
        waitUntil("verification") { screen.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextScreen(screen))
        assertTrue(storage.isDeviceActivated && loginWorks(JOHN, JOHN_PIN))
    }
}
