/*
 * Shows the splash layout, waits two seconds, then stores a device identifier in ObjectStorage and
 * routes the user onward. readDeviceId either reads the identifier at once when READ_PHONE_STATE
 * is already granted or asks for permissions, sometimes after a rationale dialog, and
 * onRequestPermissionsResult reads it once the user answers. Both paths then call
 * proceedToNextActivity, which chooses the next screen from storage.
 */
package com.melsarix.ammar.ui.splash

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.activateDevice.ActivateDeviceActivity
import com.melsarix.ammar.ui.authenticate.AuthenticateActivity
import com.melsarix.ammar.ui.login.LoginActivity
import com.melsarix.ammar.utils.SimpleTextDialog
import com.melsarix.ammar.utils.simpleTextDialog
import org.koin.android.ext.android.getKoin
import melsarix.android.core.data.local.ObjectStorage

class SplashActivity : AppCompatActivity() {

    private val storage: ObjectStorage by lazy {
        getKoin().rootScope.get()
    }

    /**
     * Request code 99 tags a single request covering all three permissions, and
     * onRequestPermissionsResult ignores results that carry any other code.
     */
    private val PERMISSION_REQUEST_READ_PHONE_STATE = 99

    private val telephonyManager by lazy {
        getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }


    companion object {
        /**
         * Runs once, when the class is first loaded, so vector drawables referenced from resources
         * go through AppCompat before any instance draws.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A rationale dialog restored under its tag after a configuration change is a new instance
        // without the lambda set before, so the next line attaches it again.
        setContentView(R.layout.activity_splash)
        (supportFragmentManager.findFragmentByTag("rationale") as? SimpleTextDialog)?.onPositive = { requestAppPermission() }

        // Handler() binds to this thread's looper, the main one here, so readDeviceId runs on the
        // UI thread after 2000 ms, and it is posted again on every onCreate.
        Handler().postDelayed({ readDeviceId() }, 2000)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The grant results are not inspected: a denied permission shows up as an exception from
        // the telephony read, which falls through to the Android ID below.
        if (requestCode == PERMISSION_REQUEST_READ_PHONE_STATE) {
            try {
                storage.deviceId = telephonyManager.deviceId
            } catch (ex: Exception) {
                // Fall back to the Android ID when the telephony device id is not available or the permission is denied
                storage.deviceId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
            }
            proceedToNextActivity()
        }
    }


    private fun readDeviceId() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied before without opting out of further prompts, and the
            // dialog's positive button then makes the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                val message = "Phone permission is required in order to verify your device."
                simpleTextDialog("Information", message, getString(R.string.ok)) {
                    onPositive = {
                        requestAppPermission()
                    }
                }.show(supportFragmentManager, "rationale")
            }else{
                requestAppPermission()
            }
        } else {
            try {
                storage.deviceId = telephonyManager.deviceId
            } catch (ex: Exception) {
                storage.deviceId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
            }
            proceedToNextActivity()
        }
    }

    fun requestAppPermission(){
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE
            ), PERMISSION_REQUEST_READ_PHONE_STATE
        )
    }

    private fun proceedToNextActivity(){
        // Checks run in order: a first launch or an inactive device goes to activation even when a
        // user is stored, otherwise a missing user goes to login and a stored user to
        // authentication. Every branch finishes the splash, so Back does not return to it.
        if(storage.isFirstLaunch || !storage.isDeviceActivated){
            startActivity(Intent(this@SplashActivity, ActivateDeviceActivity::class.java))
            finish()
        }
        else if(storage.user == null){
            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
            finish()
        }else {
            AuthenticateActivity.start(this@SplashActivity, AuthenticateActivity.sourceAppLaunch)
            finish()
        }
    }
}
