package com.melsarix.ammar.utils.dialogs.interfaces

/**
 * Receives this package's DialogInterface, not android.content.DialogInterface.
 */
interface OnCancelListener {
    /**
     * This method will be invoked when the dialog is canceled.
     *
     * @param dialogInterface The dialog that was canceled will be passed into the method.
     */
    fun onCancel(dialogInterface: DialogInterface)
}
