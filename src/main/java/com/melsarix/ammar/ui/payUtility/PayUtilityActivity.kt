/*
 * Hosts the utility-bill screens in one container, starting with the bill list, and swaps in the
 * save form with pop animations when the list asks to add a bill. The action bar title follows
 * whichever screen is showing.
 */
package com.melsarix.ammar.ui.payUtility

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.melsarix.ammar.R

class PayUtilityActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_utility_bills)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.pay_utility_bills)
        val fragment = UtilityBillsListFragment()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.payUtilityContainer, fragment)
            .commit()
        // Popping the save form leaves the "Add Utility Bill" title set by the add handler, so
        // this listener restores the list title once the back stack is empty again.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) supportActionBar?.title = getString(R.string.pay_utility_bills)
        }
    }

    /**
     * Runs for each fragment attached to this activity, so every list fragment instance gets its
     * add callback, not just the one built in onCreate.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is UtilityBillsListFragment) {
            // The "save_bill" back stack entry lets Back, or the form's own pop after a save,
            // return to the list.
            fragment.onAddClicked = {
                val saveFragment = SaveUtilityFragment()
                supportActionBar?.title = "Add Utility Bill"
                supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        R.anim.pop_in,
                        R.anim.pop_out,
                        R.anim.pop_in,
                        R.anim.pop_out
                    )
                    .replace(R.id.payUtilityContainer, saveFragment)
                    .addToBackStack("save_bill")
                    .commit()
            }
        }
    }
}
