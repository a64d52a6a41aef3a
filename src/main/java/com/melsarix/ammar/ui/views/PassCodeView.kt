/*
 * Builds a PIN keypad in code: a row of PIN_LENGTH circles above four rows of keys, with the
 * digits entered so far held in pin. Each key tap goes through onKey, which works out the new
 * text, clears any error and passes it to setPin. setPin redraws the dots and notifies the
 * listener. setError only recolours the dots, while reset also empties the pin and notifies the
 * listener.
 */
package com.melsarix.ammar.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A 4-digit PIN pad: four dot indicators above the keys 0-9 and a delete key
 */
class PassCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    companion object {
        const val PIN_LENGTH = 4
        const val DELETE_KEY = "⌫"
        private const val COLOR_FILLED = Color.DKGRAY
        private const val COLOR_ERROR = Color.RED
    }

    /**
     * Holds only the clickable keys, so setKeyTextColor never touches the blank cell.
     */
    private val dots = mutableListOf<View>()
    private val keys = mutableListOf<TextView>()
    private var pin = ""
    private var hasError = false
    /**
     * Receives the whole current pin after every change, including the empty string from reset.
     */
    private var onTextChange: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        val dotsRow = LinearLayout(context).apply { gravity = Gravity.CENTER }
        repeat(PIN_LENGTH) {
            val size = dp(16)
            val dot = View(context)
            dotsRow.addView(dot, LayoutParams(size, size).apply { setMargins(dp(8), dp(16), dp(8), dp(16)) })
            dots.add(dot)
        }
        addView(dotsRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // The blank bottom-left cell keeps 0 under 8; it is created as a TextView but gets no
        // click handler.
        listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("", "0", DELETE_KEY))
            .forEach { row ->
                val keysRow = LinearLayout(context).apply { gravity = Gravity.CENTER }
                row.forEach { label -> keysRow.addView(createKey(label), LayoutParams(dp(80), dp(64))) }
                addView(keysRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }
        // Draws the empty outlines before any input, since the dot views start with no background.
        updateDots()
    }

    private fun createKey(label: String): TextView = TextView(context).apply {
        text = label
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        // Screen readers announce "delete" instead of the symbol.
        contentDescription = if (label == DELETE_KEY) "delete" else label
        if (label.isNotEmpty()) {
            isClickable = true
            isFocusable = true
            val outValue = TypedValue()
            if (context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)) {
                setBackgroundResource(outValue.resourceId)
            }
            setOnClickListener { onKey(label) }
            keys.add(this)
        }
    }

    private fun onKey(label: String) {
        val newText = when {
            // Deleting from an empty pin gives "" again, which the equality check below turns into
            // a no-op.
            label == DELETE_KEY -> pin.dropLast(1)
            // Once four digits are entered, further digit keys return without notifying the
            // listener.
            pin.length < PIN_LENGTH -> pin + label
            else -> return
        }
        if (newText == pin) return
        // Any real edit clears the error, so red dots from a wrong PIN turn grey again on the next
        // key.
        hasError = false
        setPin(newText)
    }

    private fun setPin(newPin: String) {
        pin = newPin
        updateDots()
        onTextChange?.invoke(pin)
    }

    private fun updateDots() {
        // The first pin.length dots are filled and the rest are only outlined. E.g. with pin "12",
        // two are filled and two are outlined, all red while hasError is set.
        val color = if (hasError) COLOR_ERROR else COLOR_FILLED
        dots.forEachIndexed { index, dot ->
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setStroke(dp(2), color)
                setColor(if (index < pin.length) color else Color.TRANSPARENT)
            }
        }
    }

    /**
     * Converts dp to pixels by truncation; e.g. at density 2.75, dp(16) is 44 and dp(2) is 5.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    fun setKeyTextColor(color: Int) {
        keys.forEach { it.setTextColor(color) }
    }

    fun setOnTextChangeListener(listener: (String) -> Unit) {
        onTextChange = listener
    }

    fun reset() {
        hasError = false
        setPin("")
    }

    /**
     * Recolours the dots without clearing the pin or notifying the listener; reset empties the
     * entry.
     */
    fun setError(error: Boolean) {
        hasError = error
        updateDots()
    }
}
