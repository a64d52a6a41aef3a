/*
 * Shows Snackbars: a configurable one from any View, and one with an action on an Activity's
 * content root.
 */
package melsarix.android.core.utils

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

/**
 * f configures the Snackbar, for example with action(), before it is shown.
 */
fun View.snack(message: String, length: Int = Snackbar.LENGTH_LONG, f: Snackbar.() -> Unit) {
    val snack = Snackbar.make(this, message, length)
    snack.f()
    snack.show()
}

fun Snackbar.action(action: String, color: Int? = null, listener: (View) -> Unit) {
    setAction(action, listener)
    // color is a color resource id and is resolved only when given.
    color?.let { setActionTextColor(ContextCompat.getColor(context, color)) }
}

/**
 * isDefinate true gives LENGTH_LONG; false keeps the Snackbar shown until it is dismissed or its
 * action is tapped.
 */
fun Activity.createSnack(txt:String,txtAction:String,isDefinate:Boolean, action: View.OnClickListener) {
    //Create the Snackbar
    val snackbar = Snackbar.make(findViewById(android.R.id.content), txt, if (isDefinate) Snackbar.LENGTH_LONG else Snackbar.LENGTH_INDEFINITE)
    //Set an action on it, and a handler
    snackbar.setAction(txtAction, action).show()
}
