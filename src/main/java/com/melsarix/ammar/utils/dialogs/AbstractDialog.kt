/*
 * Wraps an AlertDialog built from a custom layout and acts as both the platform DialogInterface
 * and the app's own dialog interface, so button listeners receive this wrapper. The dialog is
 * inflated on first access to dialog, which show, cancel and dismiss all go through. A null or
 * empty title or message, a NO_ANIMATION id or a missing button each hides its view. Subclasses
 * supply the constructor values and may read them through the protected properties.
 */
package com.melsarix.ammar.utils.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.button.MaterialButton
import com.melsarix.ammar.R

/**
 * A dialog with a title, a message, an optional Lottie animation and up to two buttons
 */
abstract class AbstractDialog(
    protected val activity: Activity,
    protected val title: String?,
    protected val message: String?,
    protected val cancelable: Boolean,
    protected val positiveButton: DialogButton?,
    protected val negativeButton: DialogButton?,
    protected val animationResId: Int,
    protected val loopAnimation: Boolean
) : android.content.DialogInterface,
    com.melsarix.ammar.utils.dialogs.interfaces.DialogInterface {

    interface OnClickListener {
        fun onClick(dialogInterface: android.content.DialogInterface?, which: Int)
    }

    companion object {
        const val BUTTON_POSITIVE = 1
        /**
         * These values differ from the platform's DialogInterface button constants, so listeners
         * must compare which against these.
         */
        const val BUTTON_NEGATIVE = -1
        /**
         * Both sentinels share one value, which must not equal a real resource id.
         */
        const val NO_ICON = -111
        const val NO_ANIMATION = -111
    }

    /**
     * Built once on first use, so calling cancel or dismiss before show still inflates the view.
     */
    protected val dialog: Dialog by lazy { createDialog() }

    private fun createDialog(): Dialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_material, null, false)

        val tvTitle = view.findViewById<TextView>(R.id.tv_material_dialog_title)
        val tvMessage = view.findViewById<TextView>(R.id.tv_material_dialog_message)
        val animationView = view.findViewById<LottieAnimationView>(R.id.lav_material_dialog_animation)
        val btnPositive = view.findViewById<MaterialButton>(R.id.btn_material_dialog_positive)
        val btnNegative = view.findViewById<MaterialButton>(R.id.btn_material_dialog_negative)

        if (title.isNullOrEmpty()) tvTitle.visibility = View.GONE else tvTitle.text = title
        if (message.isNullOrEmpty()) tvMessage.visibility = View.GONE else tvMessage.text = message

        if (animationResId == NO_ANIMATION) {
            animationView.visibility = View.GONE
        } else {
            // If Lottie fails to load the animation, the view is hidden instead of leaving an
            // empty space.
            animationView.setFailureListener { animationView.visibility = View.GONE }
            animationView.setAnimation(animationResId)
            // A repeat count of 0 plays the animation once.
            animationView.repeatCount = if (loopAnimation) LottieDrawable.INFINITE else 0
            animationView.playAnimation()
        }

        bindButton(btnPositive, positiveButton, BUTTON_POSITIVE)
        bindButton(btnNegative, negativeButton, BUTTON_NEGATIVE)

        // When cancelable is false, Back does not close the dialog; only a button listener or code
        // calling dismiss or cancel can.
        return AlertDialog.Builder(activity)
            .setView(view)
            .setCancelable(cancelable)
            .create()
    }

    private fun bindButton(button: MaterialButton, dialogButton: DialogButton?, which: Int) {
        if (dialogButton == null) {
            button.visibility = View.GONE
            return
        }
        button.text = dialogButton.title
        // The icon is set only when it differs from the sentinel; otherwise the button keeps any
        // icon from the layout.
        if (dialogButton.icon != NO_ICON) {
            button.setIconResource(dialogButton.icon)
        }
        button.setOnClickListener {
            // Passes this wrapper, not the inner Dialog, so a listener's dismiss goes through the
            // wrapper. A click does not close the dialog by itself.
            dialogButton.onClickListener.onClick(this, which)
        }
    }

    fun show() {
        dialog.show()
    }

    override fun cancel() {
        dialog.cancel()
    }

    override fun dismiss() {
        dialog.dismiss()
    }
}
