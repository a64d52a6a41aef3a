package com.melsarix.ammar.utils.dialogs.interfaces

/**
 * This is separate from android.content.DialogInterface, which DialogUtils uses in its click
 * listeners.
 */
interface DialogInterface {
    /**
     * @link [Dialog.cancel]
     */
    fun cancel()

    /**
     * @link [Dialog.dismiss]
     */
    fun dismiss()
}
