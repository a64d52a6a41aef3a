/*
 * Adds EditText helpers: a change callback, thousands grouping while typing, parsing of the typed
 * number, and clearing of fields.
 */
package melsarix.android.core.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.DecimalFormat

/**
 * The callback takes no arguments and runs on every text change.
 */
fun EditText.onTextChanged(onChange: () -> Unit){
    addTextChangedListener(object : TextWatcher{
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onChange.invoke()
        }
    })
}

fun EditText.formatAmount(){
    val formatter: DecimalFormat = DecimalFormat("#,###,###")
    addTextChangedListener(object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            // The watcher is removed before setText because setText would fire it again; it is
            // added back at the end.
            removeTextChangedListener(this)
            if (s != null) {
                // Grouping starts above three characters, commas included. For example, 1234
                // becomes 1,234, and typing 5 after it gives 1,2345, which becomes 12,345. The
                // text must hold only digits within Int range, or toInt throws.
                if (s.length > 3) {
                    var trimmed = s.toString()
                    if (s.contains(","))
                        trimmed = s.toString().replace(",", "")

                    setText(formatter.format(trimmed.toInt()))
                    // Puts the cursor back at the end after the text is replaced.
                    setSelection(text.length)
                }
            }
            addTextChangedListener(this)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}

fun EditText.getFormattedAmount(): Double {
    // Strips the commas and rounds to two places, so 1,234.567 gives 1234.57; empty text throws
    // NumberFormatException.
    val trimmed = text.toString().replace(",", "");
    val double = trimmed.trim().toDouble()
    val rounded = Math.round(double * 100.0) / 100.0

    return rounded
}

fun EditText.getIntValue(): Int {
    return text.toString().toInt()
}

fun EditText.getDoubleValue(): Double {
    val double = text.toString().toDouble()
    val rounded = Math.round(double * 100.0) / 100.0

    return rounded
}

fun EditText.getTrimmedText(): String {
    return text.toString().trim()
}

fun clearFields(fields: List<EditText>){
    for (field in fields){
        field.text.clear()
    }
}
