package com.melsarix.ammar

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melsarix.ammar.ui.v2.MainActivity
import kotlinx.coroutines.runBlocking
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.AccountRepository
import melsarix.android.core.data.repository.AuthenticationRepository
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import stubs.sacco.SaccoServer

/**
 * Runs the app (its App, Koin, view models, repositories, Retrofit) against the SACCO server stand-in
 */
@RunWith(RobolectricTestRunner::class)
abstract class SaccoTest {
    /**
     * Replaced before every test, so each test starts from the data file's state.
     */
    lateinit var server: SaccoServer

    val storage: ObjectStorage get() = GlobalContext.get().koin.get()

    @Before
    fun startServer() {
        server = SaccoServer()
        server.start()
        // The server listens on a free port picked at start (port 0), so the URL is only known
        // after start and differs per run.
        System.setProperty("sacco.api.url", server.baseUrl)
    }

    @After
    fun stopServer() {
        server.stop()
        // Lets the next test's App start Koin again; Koin refuses to start while a previous
        // context is still running.
        stopKoin()
    }

    // Runs the main looper until the condition holds: the app's answers arrive there from OkHttp's threads
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        // The limit is 15 s of wall-clock time, polled every 20 ms; a timeout fails the test
        // rather than returning.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    // Activates this device for the member and logs in through the app's own repositories
    fun signIn(mobile: String = JANE, pin: Int = JANE_PIN, code: String = JANE_CODE, device: String = DEVICE) = runBlocking {
        val koin = GlobalContext.get().koin
        storage.deviceId = device
        // An empty code skips activation, for a member whose device is already bound in the data
        // file.
        if (code.isNotEmpty()) {
            assertTrue(koin.get<AccountRepository>().activateAccount(mobile, device, code) is Resource.Success)
        }
        storage.isDeviceActivated = true
        storage.isFirstLaunch = false
        val login = koin.get<AuthenticationRepository>().login(mobile, pin)
        assertTrue("$login", login is Resource.Success)
    }

    // John's device is already activated at the stand-in
    fun signInJohn() = signIn(JOHN, JOHN_PIN, code = "", device = JOHN_DEVICE)

    // Runs the main looper, letting its clock move on so that layout passes and posted work happen
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    // Like waitUntil, letting the clock run as well
    fun waitFor(what: String, condition: () -> Boolean) = waitUntil(what) {
        settle()
        condition()
    }

    // Waits for a shown dialog holding the text, and gives all its texts
    fun awaitDialog(text: String): String {
        // An older dialog may still be the latest shown one, so the text check makes sure the
        // awaited dialog is the one found.
        waitFor("a dialog with '$text'") {
            ShadowDialog.getLatestDialog()?.isShowing == true && text in latestDialogText()
        }
        return latestDialogText()
    }

    // Presses a button of the app's dialog on top
    fun clickDialog(positive: Boolean = true) {
        // Works only with the app's own dialog layout. With no dialog shown at all,
        // getLatestDialog gives null and this throws.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(
            if (positive) R.id.btn_material_dialog_positive else R.id.btn_material_dialog_negative
        ).performClick()
        settle()
    }

    /** MainActivity with the bottom navigation's [item] open; returns its fragment */
    fun mainTab(item: Int): Pair<MainActivity, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home fragment is captured first so that the switch can be told apart by a different
        // instance under the same tag.
        waitFor("home tab") { main.supportFragmentManager.findFragmentByTag("default")?.view != null }
        val home = main.supportFragmentManager.findFragmentByTag("default")
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_bar).selectedItemId = item
        waitFor("tab $item") { main.supportFragmentManager.findFragmentByTag("default").let { it != home && it?.view != null } }
        return main to main.supportFragmentManager.findFragmentByTag("default")!!
    }

    fun latestDialogText(): String {
        // Empty when no dialog has been shown yet.
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return ""
        return texts(dialog.window!!.decorView).joinToString("\n")
    }

    /**
     * Depth first, in child order. Buttons and EditTexts are TextViews, so their labels and
     * contents are included.
     */
    fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Null when nothing was started. Robolectric removes the intent it returns, so a second call
     * gives the next one.
     */
    fun nextScreen(activity: Activity): String? =
        shadowOf(activity).nextStartedActivity?.component?.className

    companion object {
        const val JANE = "254712345678"
        const val JANE_PIN = 1234
        const val JANE_CODE = "4821"
        const val DEVICE = "robolectric-device"
        const val JOHN = "254723456789"
        const val JOHN_PIN = 5678
        /**
         * Must match the device bound to John in the data file, because his sign-in skips
         * activation.
         */
        const val JOHN_DEVICE = "a1b2c3d4e5f60718"
    }
}
