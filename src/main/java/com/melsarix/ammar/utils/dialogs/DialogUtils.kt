/*
 * Builds and immediately shows modal dialogs through MaterialDialog.Builder, with one helper each
 * for confirmation, error, success and empty state. Each helper sets a title, a message and a raw
 * animation resource. It also turns off cancelling, so only a button can close the dialog, and
 * attaches listeners that dismiss it through the platform DialogInterface passed to onClick.
 * Optional caller lambdas run from inside those button handlers.
 */
package com.melsarix.ammar.utils.dialogs

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.melsarix.ammar.R

object DialogUtils {

    /**
     * Shows a positive button and a Cancel button, each with an icon. Only the positive button
     * runs positiveClicked, and when that is null it just dismisses. No loop setting is given
     * here, unlike the other helpers.
     */
    fun displayConfirmation(activity: AppCompatActivity, title: String = "Confirm?", message: String, positiveButtonText: String = "Continue", positiveClicked: (() -> Unit)? = null) {
        MaterialDialog.Builder(activity = activity)
            .setTitle(title)
            .setMessage(message)
            .setAnimation(R.raw.confirm)
            .setCancelable(false)
            .setPositiveButton(positiveButtonText, R.drawable.ic_done_black_24dp, object : AbstractDialog.OnClickListener {
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing.
                override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                    positiveClicked?.invoke()
                    dialogInterface?.dismiss()
                }
            })
            .setNegativeButton("Cancel", R.drawable.ic_close_black_24dp
                , object: AbstractDialog.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                        dialogInterface?.dismiss()
                    }
                })
            .build()
            .show()
    }

    /**
     * Error and success dialogs show a single Ok button, set as the negative button with no icon,
     * and play their animation once.
     */
    fun displayError(activity: Activity, title: String = "Error", message: String = "Unable to process your request at the moment") {
        MaterialDialog.Builder(activity = activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setAnimation(R.raw.error)
                .loopAnimation(false)
                .setNegativeButton("Ok", object : AbstractDialog.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                        dialogInterface?.dismiss()
                    }
                })
                .build().show()
    }

    fun displaySuccess(activity: Activity, title: String = "Success", message: String = "Your request has been processed successfully") {
        MaterialDialog.Builder(activity = activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setAnimation(R.raw.success)
                .loopAnimation(false)
                .setNegativeButton("Ok", object : AbstractDialog.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                        dialogInterface?.dismiss()
                    }
                })
                .build().show()
    }

    /**
     * The title and message defaults are the same text as in displaySuccess. The animation loops
     * until Ok is pressed.
     */
    fun displayEmptyState(activity: Activity, title: String = "Success", message: String = "Your request has been processed successfully", onDismiss: (() -> Unit)? = null) {
        MaterialDialog.Builder(activity = activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setAnimation(R.raw.empty)
                .loopAnimation(true)
                .setNegativeButton("Ok", object : AbstractDialog.OnClickListener {
                    // Dismisses first and then invokes onDismiss. Since cancelling is off, the Ok
                    // button is the only way this callback runs.
                    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                        dialogInterface?.dismiss()
                        onDismiss?.invoke()
                    }
                })
                .build().show()
    }
}
