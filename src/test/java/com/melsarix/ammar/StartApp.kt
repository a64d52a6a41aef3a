package com.melsarix.ammar

import android.Manifest
import android.os.Looper
import com.melsarix.ammar.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app in Robolectric, the phone's stand-in: the launcher under the manifest's App, talking to the
 * server that -Dsacco.api.url names, and prints the screen it reached (README: "Start the app")
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * Asserts nothing: it only reports where the splash led.
     */
    @Test
    fun start() {
        // Granting the permission up front keeps the splash from stopping at the permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Three seconds of main-looper clock let posted and delayed work on it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Null if the splash started nothing.
        val screen = shadowOf(splash).nextStartedActivity?.component?.className
        println("App started against ${System.getProperty("sacco.api.url")}; screen reached: $screen")
    }
}
