/*
 * STAND-IN for the library com.myhexaville.smartimagepicker (not served by any registry here), written from its
 * only caller, ProfileActivity. It picks an image from the gallery/files (ACTION_GET_CONTENT) and hands its Uri to
 * the listener. The library's camera option is not reproduced: includeCamera is accepted and ignored.
 */
package com.myhexaville.smartimagepicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class ImagePicker(
    private val activity: Activity,
    private val fragment: Fragment?,
    private val listener: (Uri?) -> Unit
) {
    /** Asks for READ_EXTERNAL_STORAGE if needed (before Android 13), then starts the picker. */
    fun choosePicture(includeCamera: Boolean) {
        val permission = Manifest.permission.READ_EXTERNAL_STORAGE
        val needed = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
        when {
            !needed -> startPicker() // the picker starts again from handlePermission once it is granted
            fragment != null -> fragment.requestPermissions(arrayOf(permission), PERMISSION_REQUEST_CODE)
            else -> ActivityCompat.requestPermissions(activity, arrayOf(permission), PERMISSION_REQUEST_CODE)
        }
    }

    /** Call from onActivityResult: hands the picked image's Uri to the listener. */
    fun handleActivityResult(resultCode: Int, requestCode: Int, data: Intent?) {
        if (requestCode == PICK_REQUEST_CODE && resultCode == Activity.RESULT_OK) listener(data?.data)
    }

    /** Call from onRequestPermissionsResult: starts the picker once the permission is granted. */
    fun handlePermission(requestCode: Int, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) startPicker()
    }

    private fun startPicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        val chooser = Intent.createChooser(intent, "Choose a picture")
        if (fragment != null) fragment.startActivityForResult(chooser, PICK_REQUEST_CODE)
        else activity.startActivityForResult(chooser, PICK_REQUEST_CODE)
    }

    companion object {
        const val PICK_REQUEST_CODE = 7301
        const val PERMISSION_REQUEST_CODE = 7302
    }
}
