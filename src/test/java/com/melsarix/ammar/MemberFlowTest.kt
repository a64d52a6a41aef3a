package com.melsarix.ammar

import android.app.Activity
import android.widget.EditText
import kotlinx.coroutines.runBlocking
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.AuthenticationRepository
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext

/** SaccoTest plus the few steps the activation, log-in, PIN and home tests share */
abstract class MemberFlowTest : SaccoTest() {

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    fun login(mobile: String, pin: Int) = runBlocking {
        GlobalContext.get().koin.get<AuthenticationRepository>().login(mobile, pin)
    }

    /** Logs John in on the device he is already activated on */
    fun signInJohn() {
        storage.deviceId = JOHN_DEVICE
        storage.isDeviceActivated = true
        storage.isFirstLaunch = false
        login(JOHN, JOHN_PIN).let { assertTrue("$it", it is Resource.Success) }
    }

    companion object {
        const val JOHN = "254723456789"
        const val JOHN_PIN = 5678
        const val JOHN_DEVICE = "a1b2c3d4e5f60718"
    }
}
