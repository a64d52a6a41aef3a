package com.melsarix.ammar

import android.app.Activity
import android.widget.EditText
import kotlinx.coroutines.runBlocking
import melsarix.android.core.data.repository.AuthenticationRepository
import org.koin.core.context.GlobalContext

/** SaccoTest plus the few steps the activation, log-in, PIN and home tests share */
abstract class MemberFlowTest : SaccoTest() {

    /**
     * Sets the text directly; no key events are sent.
     */
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    /**
     * Blocks the test thread until the suspend log-in returns its Resource.
     */
    fun login(mobile: String, pin: Int) = runBlocking {
        GlobalContext.get().koin.get<AuthenticationRepository>().login(mobile, pin)
    }
}
