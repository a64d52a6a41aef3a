/*
 * Drives SplashActivity under Robolectric and checks which activity it starts next, using the
 * storage and signIn helpers. Each check builds a new splash and lets the main looper run three
 * seconds of posted work before reading the started screen. Permission handling is covered twice:
 * once by answering the request as denied, and once by showing the rationale across a recreation.
 */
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
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import androidx.fragment.app.DialogFragment

class StartTest : SaccoTest() {

    /**
     * Granting READ_PHONE_STATE first keeps the splash from stopping at a permission request.
     */
    private fun start(): String? {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return nextScreen(splash)
    }

    @Test
    fun routesByActivationAndUser() {
        // The order matters because each step adds state the next relies on: fresh storage routes
        // to activation, an activated device routes to log-in, and a signed-in user routes to
        // authentication.
        assertEquals(ActivateDeviceActivity::class.java.name, start())
        storage.isFirstLaunch = false
        storage.isDeviceActivated = true
        assertEquals(LoginActivity::class.java.name, start())
        signIn()
        assertEquals(AuthenticateActivity::class.java.name, start())
    }

    @Test
    fun deniedPhonePermissionGoesOnWithTheAndroidId() {
        val app = RuntimeEnvironment.getApplication()
        // The shadow reports the permission as missing, so the splash must ask for it; the request
        // is then answered as denied through the callback.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setReadPhoneStatePermission(false)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-id-7")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val request = shadowOf(splash).lastRequestedPermission
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(ActivateDeviceActivity::class.java.name, nextScreen(splash))
        // Even with the permission refused, the stored device id is the ANDROID_ID put into secure
        // settings above.
        assertEquals("android-id-7", storage.deviceId)
    }

    @Test
    fun rationaleShownBeforeRecreationStillAsksForThePermission() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true)
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The recreation checks that the dialog is found again by its tag and that its positive
        // button still asks for the permission.
        val splash = controller.recreate().get()
        val rationale = splash.supportFragmentManager.findFragmentByTag("rationale") as DialogFragment
        rationale.requireDialog().findViewById<View>(R.id.btnPositive).performClick()
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash).lastRequestedPermission?.requestedPermissions?.first())
    }
}
