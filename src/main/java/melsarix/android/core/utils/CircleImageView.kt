/*
 * Draws its image clipped to the largest circle centred in the view.
 */
package melsarix.android.core.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView clipped to a circle
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    private val clip = Path()

    override fun onDraw(canvas: Canvas) {
        // The path is rebuilt on each draw so it follows size changes; a 200 by 100 view gets
        // centre (100, 50) and radius 50. The clip is set before super.onDraw so the image itself
        // is cut.
        clip.reset()
        clip.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        canvas.clipPath(clip)
        super.onDraw(canvas)
    }
}
