/*
 * Mutable-property counterpart of SimpleTextDialog.Builder for the simpleTextDialog lambda; build
 * forwards every field, so untouched fields give no negative button and a non-cancellable dialog.
 */
package com.melsarix.ammar.utils

class SimpleTextDialogBuilder(
    private val title: String,
    private val message: String,
    private val positiveText: String,
) {
    var onPositive: (() -> Unit)? = null
    var negativeText: String? = null
    var onNegative: (() -> Unit)? = null
    var cancellable: Boolean = false

    fun build(): SimpleTextDialog {
        return SimpleTextDialog.Builder(title, message, positiveText, cancellable)
            .setOnPositive(onPositive)
            .setOnNegative(negativeText, onNegative)
            .build()
    }
}
