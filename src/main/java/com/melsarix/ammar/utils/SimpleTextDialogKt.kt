@file:JvmName("SimpleTextDialogKt")

package com.melsarix.ammar.utils

fun simpleTextDialog(
    title: String,
    message: String,
    positiveText: String,
    block: (SimpleTextDialogBuilder.() -> Unit)? = null,
): SimpleTextDialog {
    return if (block != null) {
        SimpleTextDialogBuilder(title, message, positiveText)
            .also { it.block() }
            .build()
    } else {
        SimpleTextDialogBuilder(title, message, positiveText).build()
    }
}
