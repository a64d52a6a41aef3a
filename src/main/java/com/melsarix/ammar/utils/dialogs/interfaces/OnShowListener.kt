package com.melsarix.ammar.utils.dialogs.interfaces

/**
 * Gets this package's DialogInterface, not android.content.DialogInterface.
 */
interface OnShowListener {
    /**
     * This method will be invoked when the dialog is shown.
     *
     * @param dialogInterface The dialog that was shown will be passed into the method.
     */
    fun onShow(dialogInterface: DialogInterface)
}
