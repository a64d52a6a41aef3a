/*
 * Builds a horizontal navigation row by inflating its own layout and setting its icon and title
 * from XML attributes. The title is null when unset.
 */
package com.melsarix.ammar.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melsarix.ammar.R

class MainNavigationView(context: Context, attrs: AttributeSet)
    : LinearLayout(context, attrs){

    init {
        inflate(context, R.layout.view_main_navigation, this)
        orientation = HORIZONTAL

        val imgIcon: ImageView = findViewById(R.id.imgIcon)
        val tvTitle: TextView = findViewById(R.id.tvTitle)

        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.MainNavigationView)
        // On API 21 and up a missing icon yields an empty image; older versions fall back to
        // ic_placeholder through the resource id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgIcon.setImageDrawable(typeArray.getDrawable(R.styleable.MainNavigationView_setIcon))
        } else{
            imgIcon.setImageResource(typeArray.getResourceId(R.styleable.MainNavigationView_setIcon, R.drawable.ic_placeholder))
        }
        tvTitle.text = typeArray.getString(R.styleable.MainNavigationView_setTitle)
        // All reads must happen before recycling the typed array.
        typeArray.recycle()
    }
}
