/*
 * Runs the main screen, where a bottom navigation bar swaps one of four fragments into a single
 * frame. Each menu item maps to a numeric id, and getFragment turns that id into a fragment
 * instance. replaceFragment then posts the swap to the current thread's looper with a fade
 * animation.
 */
package com.melsarix.ammar.ui.v2

import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.v2.fragments.AccountFragment
import com.melsarix.ammar.ui.v2.fragments.payments.PaymentsFragment
import ke.co.centrino.ig_sacco_v2.ui.loans.LoansFragment
import ke.co.centrino.ig_sacco_v2.ui.v2.fragments.home.HomeFragment

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Replace only on first creation, because after recreation the fragment manager restores
        // the fragment that was shown, and replacing it would reset the screen to home.
        if (savedInstanceState == null) replaceFragment()
        navigationListener()
    }

    private fun replaceFragment(fragmentId: Int = 1) {
        // The transaction runs in a later message on this thread, so onCreate and the item
        // listener return before the swap happens.
        Handler().post {
            val fragment: Fragment = getFragment(fragmentId)
            val fts: FragmentTransaction = supportFragmentManager.beginTransaction()
            fts.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            fts.replace(R.id.frame_layout, fragment, "default")
            // Commits even if the activity state is already saved, in which case this change may
            // be missing when the state is restored.
            fts.commitAllowingStateLoss()
        }
    }

    /**
     * Ids 1 to 4 give home, payments, loans and account. Any other value, such as 0, falls back to
     * a new HomeFragment.
     */
    private fun getFragment(fragId: Int): Fragment =
        when (fragId) {
            1 -> HomeFragment.newInstance() // default
            2 -> PaymentsFragment.newInstance()
            3 -> LoansFragment()
            4 -> AccountFragment.newInstance()
            else -> HomeFragment()
        }

    private fun navigationListener() {
        findViewById<BottomNavigationView>(R.id.bottom_nav_bar).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_account -> replaceFragment(4)
                R.id.nav_home -> replaceFragment(1)
                R.id.nav_loans -> replaceFragment(3)
                R.id.nav_payments -> replaceFragment(2)
            }
            // Returning true shows the tapped item as selected, even for an item id not listed
            // above, which swaps nothing.
            return@setOnNavigationItemSelectedListener true
        }
    }
}
