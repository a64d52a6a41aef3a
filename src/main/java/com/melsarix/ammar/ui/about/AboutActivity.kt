/*
 * Shows the app name and the installed version name on a screen whose up arrow closes it.
 */
package com.melsarix.ammar.ui.about

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melsarix.ammar.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_about)
        // Use the layout's toolbar unless the theme already supplies an action bar
        if (supportActionBar == null) {
            setSupportActionBar(toolbar)
        } else {
            toolbar.visibility = View.GONE
        }
        // Set after either branch, so the title and up arrow apply to whichever action bar is
        // active.
        supportActionBar?.title = "About"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<TextView>(R.id.tv_about_app_name).text = getString(R.string.app_name)
        // The version text comes from getVersionName, so it reads "Version -" when no name is
        // available.
        findViewById<TextView>(R.id.tv_about_version).text = "Version ${getVersionName()}"
    }

    /**
     * Returns "-" when versionName is null or when the package lookup throws, so the screen never
     * fails over a missing version.
     */
    private fun getVersionName(): String {
        return try {
            packageManager.getPackageInfo(packageName, 0).versionName ?: "-"
        } catch (e: PackageManager.NameNotFoundException) {
            "-"
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled above arrives as android.R.id.home; finish returns to the screen
        // that launched this one.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
