/*
 * Signs a user in with a phone number and PIN, then opens the main screen. A tap on the login
 * button runs the local checks in valid(), and only when both pass does login() ask the
 * authentication view model and observe its result. The loading, success and failure states each
 * set the button, the progress bar and screen interaction, so input stays locked while a request
 * runs. Typing in either field clears that field's error.
 */
package com.melsarix.ammar.ui.login

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager

import com.melsarix.ammar.R
import com.melsarix.ammar.utils.FeatureFlagsImpl
import com.melsarix.ammar.utils.dialogs.DialogUtils

import kotlinx.android.synthetic.main.activity_login.*

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel

import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.disableInteraction
import melsarix.android.core.utils.enableInteraction
import melsarix.android.core.utils.getIntValue
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.utils.hideKeyboard
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.utils.PhoneNumberUtils
import melsarix.android.core.viewmodels.AuthenticationViewModel

class LoginActivity : AppCompatActivity() {

    /**
     * Resolved from the Koin container on first access, not when the activity is built.
     */
    private val prefs: ObjectStorage by lazy {
        getKoin().get<ObjectStorage>()
    }

    private val authenticationViewModel: AuthenticationViewModel by viewModel<AuthenticationViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        etPhoneNumber.onTextChanged {
            tilPhoneNumber.error = null
        }

        etPin.onTextChanged {
            tilPin.error = null
        }

        btnLogin.setOnClickListener {
            if (valid()) {
                login()
            }
        }
    }

    private fun valid(): Boolean {
        // Both checks always run, so a bad number and a bad PIN are flagged together.
        var valid = true
        // The sanitized number is written back into the field, so the length check below and
        // login() read the same value.
        etPhoneNumber.setText(PhoneNumberUtils.sanitize(etPhoneNumber.getTrimmedText()))
        // The sanitized number must be exactly 12 characters, so 11 or 13 fails.
        if (etPhoneNumber.getTrimmedText().length != 12) {
            tilPhoneNumber.error = getString(R.string.mobile_number_invalid_error)
            valid = false
        }
        // The PIN must be exactly 4 characters; for example, 123 fails.
        if (etPin.length() != 4) {
            tilPin.error = getString(R.string.invalid_pin_error)
            valid = false
        }
        return valid
    }

    private fun login() {
        authenticationViewModel.login(
            etPhoneNumber.getTrimmedText(),
            etPin.getIntValue()
        )
            .observe(
                this,
                Observer {
                    // Loading disables the button and the whole screen, and Success and Failure
                    // each undo both before their own step.
                    when (it) {
                        is Resource.Loading -> {
                            hideKeyboard()
                            disableInteraction()
                            TransitionManager.beginDelayedTransition(rootLayout)
                            btnLogin.isEnabled = false
                            progressBar.visibility = View.VISIBLE
                        }
                        is Resource.Success -> {
                            enableInteraction()
                            TransitionManager.beginDelayedTransition(rootLayout)
                            btnLogin.isEnabled = true
                            progressBar.visibility = View.GONE
                            // Cleared only on success, just before the main screen opens; finish()
                            // then takes this screen off the back stack.
                            prefs.isFirstLaunch = false
                            startActivity(FeatureFlagsImpl.mainActivityIntent(this))
                            finish()
                        }
                        is Resource.Failure -> {
                            enableInteraction()
                            TransitionManager.beginDelayedTransition(rootLayout)
                            btnLogin.isEnabled = true
                            progressBar.visibility = View.GONE
                            // On failure the user stays here with the entered values kept and can
                            // try again.
                            DialogUtils.displayError(this, getString(R.string.failed), it.message)
                        }
                    }
                }
            )
    }
}
