/*
 * Builds a vertical navigation card by inflating its own layout, then filling the icon, title and
 * highlight bar from the view's XML attributes. The background drawable and the highlight colour
 * (accent colour when unset) are applied once, in the constructor.
 */
package com.melsarix.ammar.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melsarix.ammar.R

class HomeCardNavigationView(context: Context, attrs: AttributeSet)
    : LinearLayout(context, attrs){

    init {
        inflate(context, R.layout.view_home_card_navigation, this)
        orientation = VERTICAL

        val imgIcon: ImageView = findViewById(R.id.imgHomeNavIcon)
        val tvTitle: TextView = findViewById(R.id.tvHomeNavTitle)
        val vHighlight: View = findViewById(R.id.vHomeNavHighlight)

        // On API 21 and up, children are clipped to the background drawable's outline; older
        // versions skip clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipToOutline = true
        }
        setBackgroundResource(R.drawable.home_navigation_card_background)

        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.HomeCardNavigationView)
        // On API 21 and up a missing icon attribute leaves the image empty; below that,
        // ic_placeholder is used as the fallback resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgIcon.setImageDrawable(typeArray.getDrawable(R.styleable.HomeCardNavigationView_setIcon))
        } else{
            imgIcon.setImageResource(typeArray.getResourceId(R.styleable.HomeCardNavigationView_setIcon, R.drawable.ic_placeholder))
        }
        tvTitle.text = typeArray.getString(R.styleable.HomeCardNavigationView_setTitle)
        vHighlight.setBackgroundColor(
            typeArray.getColor(
                R.styleable.HomeCardNavigationView_highlightColor,
                ContextCompat.getColor(context, R.color.colorAccent)))
        // Recycle only after every attribute read, since the typed array cannot be used
        // afterwards.
        typeArray.recycle()
    }
}
