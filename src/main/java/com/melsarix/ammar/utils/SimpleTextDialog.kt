/*
 * Shows a dialog with a title, a message, a positive button and an optional negative button, using
 * a custom layout inside an AlertDialog. Callers set it up through the nested Builder or the
 * simpleTextDialog function, which goes through SimpleTextDialogBuilder. The texts travel in the
 * fragment's arguments Bundle, while the click callbacks are assigned straight to the instance's
 * properties. onCreateDialog reads the Bundle back and wires up both buttons.
 */
package com.melsarix.ammar.utils

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melsarix.ammar.R

class SimpleTextDialog : DialogFragment() {

    /**
     * Runs after the positive button dismisses the dialog; when null, the button only dismisses.
     */
    var onPositive: (() -> Unit)? = null
    var onNegative: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = requireActivity().layoutInflater.inflate(R.layout.dialog_simple_text, null)
        val builder = AlertDialog.Builder(requireActivity()).setView(dialogView)

        val titleTextView = dialogView.findViewById<TextView>(R.id.tvTitle)
        val messageTextView = dialogView.findViewById<TextView>(R.id.tvMessage)
        val positiveButton = dialogView.findViewById<Button>(R.id.btnPositive)
        val negativeButton = dialogView.findViewById<Button>(R.id.btnNegative)

        // Without arguments, the views keep whatever text the layout defines, and the negative
        // button stays visible.
        val arguments = arguments
        if (arguments != null) {
            titleTextView.text = arguments.getString(TITLE_KEY)
            messageTextView.text = arguments.getString(MESSAGE_KEY)
            positiveButton.text = arguments.getString(POSITIVE_KEY)

            val negativeText = arguments.getString(NEGATIVE_KEY)
            // A null negative text, which is the Builder's default, hides the button; GONE also
            // frees its space in the layout.
            if (negativeText == null) {
                negativeButton.visibility = View.GONE
            } else {
                negativeButton.text = negativeText
            }
        }

        positiveButton.setOnClickListener {
            // Dismissal is requested before the callback runs.
            dismiss()
            onPositive?.invoke()
        }
        negativeButton.setOnClickListener {
            dismiss()
            onNegative?.invoke()
        }

        return builder.create()
    }

    /**
     * Collects texts and callbacks fluently; with cancellable false, the back press and outside
     * taps do not close the dialog.
     */
    class Builder(
        private val title: String,
        private val message: String,
        private val positiveText: String,
        private val cancellable: Boolean = false,
    ) {
        private var negativeText: String? = null
        private var onPositive: (() -> Unit)? = null
        private var onNegative: (() -> Unit)? = null

        fun setOnPositive(block: (() -> Unit)? = null): Builder {
            onPositive = block
            return this
        }

        /**
         * A null text keeps the negative button hidden even when a block is given.
         */
        fun setOnNegative(text: String?, block: (() -> Unit)? = null): Builder {
            negativeText = text
            onNegative = block
            return this
        }

        fun build(): SimpleTextDialog {
            val dialog = SimpleTextDialog().also { it.isCancelable = cancellable }

            val arguments = Bundle().apply {
                putString(TITLE_KEY, title)
                putString(MESSAGE_KEY, message)
                putString(POSITIVE_KEY, positiveText)
                putString(NEGATIVE_KEY, negativeText)
            }

            dialog.onPositive = onPositive
            dialog.onNegative = onNegative
            dialog.arguments = arguments
            return dialog
        }
    }

    companion object {
        private const val TITLE_KEY = "title"
        private const val MESSAGE_KEY = "message"
        private const val POSITIVE_KEY = "positive"
        private const val NEGATIVE_KEY = "negative"
    }
}

fun simpleTextDialog(
    title: String,
    message: String,
    positiveText: String,
    block: (SimpleTextDialogBuilder.() -> Unit)? = null,
): SimpleTextDialog {
    // The caller's lambda sets optional fields before building; for example, negativeText = "No"
    // shows the second button.
    return if (block != null) {
        SimpleTextDialogBuilder(title, message, positiveText)
            .also { it.block() }
            .build()
    } else {
        SimpleTextDialogBuilder(title, message, positiveText).build()
    }
}
