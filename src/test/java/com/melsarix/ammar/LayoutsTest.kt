/*
 * Inflates every layout of the app and two custom views under the app's theme in Robolectric. The
 * first test takes the R.layout fields whose names match files in res/layout, checks that none is
 * missing and inflates each one, giving a parent to those whose root is merge. The second builds
 * each navigation view from a synthetic attribute set and checks that the title, icon and
 * highlight colour reach the child views. Koin is stopped after each test.
 */
package com.melsarix.ammar

import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.melsarix.ammar.views.HomeCardNavigationView
import com.melsarix.ammar.views.MainNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xmlpull.v1.XmlPullParser
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    /**
     * Themed, so the theme attributes that layouts use resolve during inflation.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @After
    fun stopApp() = stopKoin() // the App started it

    @Test
    fun everyLayoutInflatesUnderTheAppsTheme() {
        val inflater = LayoutInflater.from(context)
        // R also holds the libraries' layouts: the app's own are the files of res/layout
        val layouts = R.layout::class.java.fields.filter { File("res/layout/${it.name}.xml").exists() }.map { it.name to it.getInt(null) }
        // Equal sizes mean every file under res/layout has a matching R field.
        assertEquals(File("res/layout").list()!!.size, layouts.size)
        for ((name, id) in layouts) {
            val parser = context.resources.getLayout(id)
            // Advances to the root element to read its tag, because a merge root only inflates
            // into a parent with attach set to true.
            while (parser.next() != XmlPullParser.START_TAG) Unit
            try {
                if (parser.name == "merge") inflater.inflate(id, FrameLayout(context), true) else inflater.inflate(id, null)
            } catch (e: Exception) {
                // Names the layout, so a failure shows which file broke.
                throw AssertionError("$name does not inflate", e)
            }
        }
    }

    @Test
    fun navigationViewsShowWhatTheXmlGives() {
        val card = HomeCardNavigationView(context, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.setIcon, "@drawable/ic_placeholder")
            .addAttribute(R.attr.setTitle, "Loans")
            .addAttribute(R.attr.highlightColor, "#FF3300").build())
        assertEquals("Loans", card.findViewById<TextView>(R.id.tvHomeNavTitle).text)
        assertNotNull(card.findViewById<ImageView>(R.id.imgHomeNavIcon).drawable)
        // #FF3300 with full alpha is the ARGB int 0xFFFF3300 held by the highlight's
        // ColorDrawable.
        assertEquals(0xFFFF3300.toInt(), (card.findViewById<android.view.View>(R.id.vHomeNavHighlight).background as ColorDrawable).color)

        val nav = MainNavigationView(context, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.setIcon, "@drawable/ic_placeholder")
            .addAttribute(R.attr.setTitle, "Account").build())
        assertEquals("Account", nav.findViewById<TextView>(R.id.tvTitle).text)
        assertNotNull(nav.findViewById<ImageView>(R.id.imgIcon).drawable)
    }
}
