package com.melsarix.ammar.utils.dialogs.interfaces

/**
 * The argument is this package's DialogInterface, not the Android one.
 */
interface OnDismissListener {
    /**
     * This method will be invoked when the dialog is dismissed.
     *
     * @param dialogInterface The dialog that was dismissed will be passed into the method.
     */
    fun onDismiss(dialogInterface: DialogInterface)
}
