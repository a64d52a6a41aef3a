/*
 * Shows a PIN screen for the stored user, either at app launch or when the app comes back from the
 * background. `start` checks the source and passes it as an extra. `onCreate` reads it into
 * `fromBackground`, fills the texts and wires the `PassCodeView`. A full PIN triggers `login`,
 * which observes the view model's `Resource` stream to switch the progress bar and interaction on
 * or off. On success, `proceed` closes the screen, opening the main screen first only on launch.
 * `isLoginInitied` stops a second login while one is running.
 */
package com.melsarix.ammar.ui.authenticate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.transition.TransitionManager

import com.melsarix.ammar.R
import com.melsarix.ammar.ui.views.PassCodeView
import com.melsarix.ammar.utils.FeatureFlagsImpl

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.model.User
import melsarix.android.core.utils.disableInteraction
import melsarix.android.core.utils.enableInteraction
import melsarix.android.core.utils.hideKeyboard
import melsarix.android.core.viewmodels.AuthenticationViewModel

class AuthenticateActivity : AppCompatActivity() {

    companion object {
        private const val sourceKey = "source"
        const val sourceAppLaunch = "launch"
        const val sourceBackground = "background"
    
        /**
         * Any other string makes `require` throw `IllegalArgumentException`, so callers must pass
         * one of the two constants.
         */
        fun start(context: Context, source:String) {
            require(source == sourceBackground || source == sourceAppLaunch) {
                "Invalid source. Must be 'background' or 'launch'"
            }
            val starter = Intent(context, AuthenticateActivity::class.java).apply {
                putExtra(sourceKey, source)
            }
            context.startActivity(starter)
        }
    }

    private val prefs: ObjectStorage by inject()
    private val authenticationViewModel: AuthenticationViewModel by viewModel()
    private val objectStorage: ObjectStorage by inject()

    /**
     * True only when the source extra equals `sourceBackground`; a missing extra reads as null and
     * is treated as a launch.
     */
    private var fromBackground =false
    /**
     * Set when a login request starts and cleared on success or failure, so extra PIN text changes
     * cannot start a second request meanwhile.
     */
    private var isLoginInitied = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authenticate)

        fromBackground = intent.getStringExtra(sourceKey) == sourceBackground

        if(fromBackground){
            findViewById<TextView>(R.id.tvWelcomeText).text = getString(R.string.please_enter_your_pin_to_continue)
        }

        // Expects a user already saved in `objectStorage`; the `!!` throws if there is none.
        findViewById<TextView>(R.id.tvFullName).text = objectStorage.user!!.fullName

        setUpPassCodeView()
    }

    private fun setUpPassCodeView() {
        findViewById<PassCodeView>(R.id.pass_code_view).setKeyTextColor(resources.getColor(android.R.color.black))

        // Log in automatically once a full 4-digit PIN is entered
        findViewById<PassCodeView>(R.id.pass_code_view).setOnTextChangeListener {
            if (it.length == PassCodeView.PIN_LENGTH) {
                if (!isLoginInitied) {
                    login(it)
                }
            }
        }
    }

    override fun onBackPressed() {
        // After a return from background, back is ignored, so the PIN screen cannot be dismissed
        // without logging in; on launch it behaves normally.
        if (!fromBackground) {
            super.onBackPressed()
        }
    }

    private fun login(pin: String) {
        isLoginInitied = true
        // The key is the mobile number followed by the PIN, e.g. "555" + "1234" gives "5551234".
        // It is written before the login result arrives.
        objectStorage.userEncryptionKey = prefs.user!!.mobileNumber + pin
        // `pin.toInt()` drops leading zeros, so "0123" is sent as 123.
        authenticationViewModel.login(prefs.user!!.mobileNumber, pin.toInt()).observe(this) {resource->
            when (resource) {
                is Resource.Loading -> {
                    hideKeyboard()
                    disableInteraction()
                    TransitionManager.beginDelayedTransition(findViewById<ScrollView>(R.id.rootLayout))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                }

                is Resource.Success -> {
                    enableInteraction()
                    isLoginInitied = false
                    TransitionManager.beginDelayedTransition(findViewById<ScrollView>(R.id.rootLayout))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    proceed()
                }

                is Resource.Failure -> {
                    isLoginInitied = false
                    // Clears the entered digits so the next full entry fires the listener again
                    // and retries.
                    findViewById<PassCodeView>(R.id.pass_code_view).reset()
                    enableInteraction()
                    TransitionManager.beginDelayedTransition(findViewById<ScrollView>(R.id.rootLayout))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    findViewById<PassCodeView>(R.id.pass_code_view).setError(true)

                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * From background, `finish` alone returns to whatever screen was below; from launch, the main
     * screen is started before this one closes.
     */
    private fun proceed() {
        if (!fromBackground) {
            startActivity(FeatureFlagsImpl.mainActivityIntent(this))
        }
        finish()
    }
}
