/*
 * Pairs a button title and integer icon with its AbstractDialog click listener.
 */
package com.melsarix.ammar.utils.dialogs

class DialogButton(val title: String, val icon: Int, val onClickListener: AbstractDialog.OnClickListener)
