package com.melsarix.ammar

import android.Manifest
import com.melsarix.ammar.ui.activateDevice.ActivateDeviceActivity
import com.melsarix.ammar.ui.authenticate.AuthenticateActivity
import com.melsarix.ammar.ui.login.LoginActivity
import com.melsarix.ammar.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper

class StartTest : SaccoTest() {

    private fun start(): String? {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return nextScreen(splash)
    }

    @Test
    fun routesByActivationAndUser() {
        assertEquals(ActivateDeviceActivity::class.java.name, start())
        storage.isFirstLaunch = false
        storage.isDeviceActivated = true
        assertEquals(LoginActivity::class.java.name, start())
        signIn()
        assertEquals(AuthenticateActivity::class.java.name, start())
    }
}
