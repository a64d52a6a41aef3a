/*
 * Shows the profile screen: a toolbar with up navigation, a round profile image, and rows for
 * logout, app info, sharing and changing the PIN. The image is saved to ObjectStorage as a URI
 * string and shown again on the next launch. A PIN change starts in ChangePinDialog, whose
 * onChange callback calls changePin. changePin follows the view model result to show progress,
 * then shows an error or logs out. Picking an image is handed to ImagePicker, which needs this
 * activity's result and permission callbacks passed on to it, so the picker is kept in a field.
 */
package com.melsarix.ammar.ui.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.transition.TransitionManager
import com.myhexaville.smartimagepicker.ImagePicker
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.about.AboutActivity
import com.melsarix.ammar.ui.authenticate.AuthenticateActivity
import com.melsarix.ammar.utils.dialogs.DialogUtils
import org.koin.android.ext.android.inject
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.CircleImageView
import melsarix.android.core.utils.disableInteraction
import melsarix.android.core.utils.enableInteraction
import melsarix.android.core.viewmodels.CustomerViewModel
import timber.log.Timber

class ProfileActivity : AppCompatActivity() {

    /**
     * Kept so onActivityResult and onRequestPermissionsResult reach the picker that started the
     * request; it stays null until the image is first tapped, so those callbacks do nothing before
     * then.
     */
    private var imagePicker: ImagePicker? = null
    private val customerViewModel by inject<CustomerViewModel>()
    private val objectStorage: ObjectStorage by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_v2)

        setSupportActionBar(findViewById(R.id.toolbar_settings))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar title is left empty. The next statement reconnects onChange on a
        // ChangePinDialog that the fragment manager restored under the change_pin tag, because a
        // restored fragment does not keep a lambda set on its field.
        supportActionBar?.title = ""
        (supportFragmentManager.findFragmentByTag("change_pin") as? ChangePinDialog)?.onChange =
            { oldPin, newPin -> changePin(oldPin, newPin) }

        // An empty string means no image was saved; otherwise the stored URI string is parsed and
        // shown.
        if (objectStorage.userProfileImage != "") {
            val uri = Uri.parse(objectStorage.userProfileImage)
            onPhotosReturned(uri)
        }

        findViewById<LinearLayout>(R.id.navLogout).setOnClickListener {
            val intent = Intent(this, AuthenticateActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes this activity and everything under it, so
            // Back from the authentication screen cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

        findViewById<LinearLayout>(R.id.navAppInfo).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.navShare).setOnClickListener {
            // Any exception while building or starting the chooser is logged and reported with a
            // toast.
            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                var shareMessage = "Check out ${getString(R.string.app_name)} app \n\n"
                shareMessage = """
                ${shareMessage}https://play.google.com/store/apps/details?id=com.melsarix.ammar
                """.trimIndent()
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                startActivity(Intent.createChooser(intent, "choose one"))
            } catch (e: Exception) {
                Timber.e(e)
                Toast.makeText(this, "Unable to share at the moment", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<LinearLayout>(R.id.navChangePin).setOnClickListener {
            val dialog = ChangePinDialog()
            // The callback is set before show, and the change_pin tag is the one onCreate looks up
            // to reconnect a recreated dialog.
            dialog.onChange = { oldPin, newPin -> changePin(oldPin, newPin) }
            dialog.show(supportFragmentManager, "change_pin")
        }

        findViewById<CircleImageView>(R.id.iv_profile).setOnClickListener {
            ImagePicker(this, null) {
                // A null result means nothing was picked. Only a non-null URI is shown and stored
                // as a string, which onCreate parses back later.
                if (it !== null) {
                    onPhotosReturned(it)
                    objectStorage.userProfileImage = it.toString()
                }
            }.also { imagePicker = it }.choosePicture(true)
        }
    }

    private fun onPhotosReturned(imageUri: Uri) {
        findViewById<CircleImageView>(R.id.iv_profile).setImageURI(imageUri)
    }

    /**
     * Each call observes a new result from the view model, with this activity as lifecycle owner.
     * Loading blocks input and shows the progress bar. Success and Failure both restore input and
     * hide the bar. Success then logs out, and Failure shows the resource message in an error
     * dialog.
     */
    fun changePin(oldPin: String, newPin: String) {
        customerViewModel.changePin(oldPin, newPin).observe(this, { resource ->
            when (resource) {
                is Resource.Loading -> {
                    disableInteraction()
                    // Animates the progress bar's visibility change inside rootLayout.
                    TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.rootLayout))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                }
                is Resource.Success -> {
                    enableInteraction()
                    TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.rootLayout))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    Toast.makeText(this, "Your pin has successfully been changed.", Toast.LENGTH_SHORT).show()
                    // Runs the logout row's own click handler, which opens AuthenticateActivity
                    // with the task cleared.
                    findViewById<LinearLayout>(R.id.navLogout).callOnClick()
                }
                is Resource.Failure -> {
                    enableInteraction()
                    TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.rootLayout))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    DialogUtils.displayError(
                        this,
                        getString(R.string.failed),
                        resource.message
                    )
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passed on so the picker can deliver the chosen image; this does nothing if no picker was
        // created.
        imagePicker?.handleActivityResult(resultCode, requestCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets the picker continue once the permission it asked for is granted or denied.
        imagePicker?.handlePermission(requestCode, grantResults)
    }
}
