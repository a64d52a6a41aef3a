/*
 * Drives LoginActivity against the SaccoServer started for each test. Both tests start from a
 * device that is activated and signed in, but with no stored user. The first test types a phone
 * number and PIN, taps log in, and checks where the app goes next and what it stores. The second
 * test checks that malformed fields are refused on the screen and that a wrong PIN is refused by
 * the server.
 */
package com.melsarix.ammar

import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.ui.login.LoginActivity
import com.melsarix.ammar.ui.v2.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class LoginTest : MemberFlowTest() {

    private fun open(): LoginActivity {
        signIn()
        // signIn activates the device and logs in; clearing the user afterwards leaves the login
        // screen with nothing stored, so storage.user below can only come from this screen's own
        // log-in.
        storage.user = null
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    @Test
    fun phoneAndPinLogInAndOpenMain() {
        val screen = open()
        screen.type(R.id.etPhoneNumber, "+254 712 345 678")
        screen.type(R.id.etPin, "1234")
        screen.click(R.id.btnLogin)
        waitUntil("log-in") { screen.isFinishing }
        assertEquals(MainActivity::class.java.name, nextScreen(screen))
        // The field was typed with a plus sign and spaces, but afterwards it holds the bare digits
        // of JANE, so the screen rewrites the number it sends.
        assertEquals(JANE, screen.findViewById<android.widget.EditText>(R.id.etPhoneNumber).text.toString())
        assertEquals("Jane Wanjiku Mwangi", storage.user?.fullName)
        // The key is string concatenation: "254712345678" + 1234 gives "2547123456781234".
        assertEquals(JANE + JANE_PIN, storage.userEncryptionKey)
    }

    @Test
    fun badFieldsSendNothingAndAWrongPinShowsTheReason() {
        val screen = open()
        screen.type(R.id.etPhoneNumber, "07123")
        screen.type(R.id.etPin, "123")
        screen.click(R.id.btnLogin)
        assertNotNull(screen.findViewById<TextInputLayout>(R.id.tilPhoneNumber).error)
        assertNotNull(screen.findViewById<TextInputLayout>(R.id.tilPin).error)
        // Both fields failed validation, so the progress bar never appeared; that is the test's
        // evidence that no request went out.
        assertEquals("nothing was sent", View.GONE, screen.findViewById<View>(R.id.progressBar).visibility)

        screen.type(R.id.etPhoneNumber, "0712345678")
        screen.type(R.id.etPin, "9999")
        screen.click(R.id.btnLogin)
        waitUntil("the refusal") { latestDialogText().contains("Wrong PIN") }
        assertNull(storage.user)
        assertFalse(screen.isFinishing)
    }
}
