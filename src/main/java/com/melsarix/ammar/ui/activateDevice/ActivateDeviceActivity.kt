/*
 * Drives device activation with two fields, a phone number and the pasted SMS. Each button
 * validates its fields and passes a CustomerViewModel request, a LiveData of Resource<String>, to
 * submit. submit shows progress, then either runs the success callback or shows an error dialog.
 * Activate and verify both end in onActivated, which records the activation and opens the login
 * screen. Change device only clears the SMS field and shows the verify button.
 */
package com.melsarix.ammar.ui.activateDevice

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputLayout
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.login.LoginActivity
import com.melsarix.ammar.utils.dialogs.DialogUtils
import java.util.UUID
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.ActivationCodeParser
import melsarix.android.core.utils.PhoneNumberUtils
import melsarix.android.core.utils.getTrimmedText
import melsarix.android.core.utils.onTextChanged
import melsarix.android.core.viewmodels.CustomerViewModel

/**
 * Activates this device for the member with the code from the SACCO's SMS; for a member moving from another
 * device, requests a device change and then verifies it with the code from the new SMS
 */
class ActivateDeviceActivity : AppCompatActivity() {

    /**
     * Obtained through Koin and scoped to this activity, so it survives configuration changes.
     */
    private val customerViewModel: CustomerViewModel by viewModel()
    private val storage: ObjectStorage by inject()

    private val tilPhone by lazy { findViewById<TextInputLayout>(R.id.til_activate_phone) }
    private val etPhone by lazy { findViewById<EditText>(R.id.et_activate_phone) }
    private val tilSms by lazy { findViewById<TextInputLayout>(R.id.til_activate_sms) }
    private val etSms by lazy { findViewById<EditText>(R.id.et_activate_sms) }
    private val btnActivate by lazy { findViewById<Button>(R.id.btn_activate) }
    private val btnChangeDevice by lazy { findViewById<Button>(R.id.btn_change_device) }
    private val btnVerify by lazy { findViewById<Button>(R.id.btn_verify_reactivation) }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.pb_activate) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate_device)

        // The splash screen stores the device id; make sure there is one when started another way
        if (storage.deviceId.isNullOrEmpty()) {
            // Runs only while the stored id is null or empty, so an existing id is never replaced.
            // A random UUID stands in when ANDROID_ID is null.
            storage.deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                ?: UUID.randomUUID().toString()
        }

        // Typing in either field clears that field's error as soon as the user edits it.
        etPhone.onTextChanged { tilPhone.error = null }
        etSms.onTextChanged { tilSms.error = null }

        btnActivate.setOnClickListener {
            // Both helpers run before the check, so one tap can show errors on both fields at once
            // rather than one at a time.
            val mobileNumber = validMobileNumber()
            val code = activationCode()
            if (mobileNumber != null && code != null) {
                submit(customerViewModel.activateAccount(mobileNumber, code)) { onActivated(it) }
            }
        }

        btnChangeDevice.setOnClickListener {
            // A device change needs only the phone number. On success the SMS field is cleared, so
            // an old code is not resubmitted with the verify button.
            val mobileNumber = validMobileNumber() ?: return@setOnClickListener
            submit(customerViewModel.changeDevice(mobileNumber)) { message ->
                etSms.setText("")
                btnVerify.visibility = View.VISIBLE
                DialogUtils.displaySuccess(this, getString(R.string.success), message)
            }
        }

        btnVerify.setOnClickListener {
            val mobileNumber = validMobileNumber()
            val code = activationCode()
            if (mobileNumber != null && code != null) {
                // Same checks as activation, but sent as a reactivation verification after a
                // device change.
                submit(customerViewModel.verifyReactivation(mobileNumber, code)) { onActivated(it) }
            }
        }
    }

    /**
     * Writes the sanitized number back into the field, then accepts only exactly 12 digits; 11 or
     * 13 characters, or any non-digit such as '+', set the field error and return null.
     */
    private fun validMobileNumber(): String? {
        val mobileNumber = PhoneNumberUtils.sanitize(etPhone.getTrimmedText())
        etPhone.setText(mobileNumber)
        if (mobileNumber.length != 12 || !mobileNumber.all { it.isDigit() }) {
            tilPhone.error = getString(R.string.mobile_number_invalid_error)
            return null
        }
        return mobileNumber
    }

    /**
     * A parser exception is treated like an empty result, so a malformed SMS shows the same field
     * error as a missing one.
     */
    private fun activationCode(): String? {
        val code = try {
            ActivationCodeParser.parse(etSms.text.toString())
        } catch (e: Exception) {
            ""
        }
        if (code.isEmpty()) {
            tilSms.error = "Paste the whole activation SMS you received"
            return null
        }
        return code
    }

    /**
     * Shows progress at once, before the first Loading arrives, and observes with this activity as
     * owner, so the observer is removed when the activity is destroyed. Every tap attaches an
     * observer to the request it starts.
     */
    private fun submit(request: LiveData<Resource<String>>, onSuccess: (String) -> Unit) {
        showProgress(true)
        request.observe(this, Observer { resource ->
            when (resource) {
                is Resource.Loading -> showProgress(true)
                is Resource.Success -> {
                    showProgress(false)
                    onSuccess(resource.data)
                }
                is Resource.Failure -> {
                    showProgress(false)
                    DialogUtils.displayError(this, getString(R.string.failed), resource.message)
                }
            }
        })
    }

    /**
     * Disables all three buttons while a request runs, so no second request can start from any of
     * them until Success or Failure arrives.
     */
    private fun showProgress(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        btnActivate.isEnabled = !show
        btnChangeDevice.isEnabled = !show
        btnVerify.isEnabled = !show
    }

    private fun onActivated(message: String) {
        // Stored before the login screen opens. finish then removes this screen from the back
        // stack, so Back from login does not return here.
        storage.isDeviceActivated = true
        if (message.isNotBlank()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
