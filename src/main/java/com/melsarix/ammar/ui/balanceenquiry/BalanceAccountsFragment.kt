/*
 * Lists accounts in a vertical `RecyclerView` and reports the tapped one to the host. The adapter
 * is built in `onViewCreated`, and the host supplies data later through `setAccounts` and handles
 * taps through `onAccountSelected`.
 */
package com.melsarix.ammar.ui.balanceenquiry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.melsarix.ammar.R
import com.melsarix.ammar.utils.BaseRecyclerViewAdapter

import melsarix.android.core.data.model.Account

class BalanceAccountsFragment : Fragment() {

    /**
     * Must be assigned by the host before a card is tapped; an unassigned `lateinit` throws on
     * first use.
     */
    lateinit var onAccountSelected: (Account) -> Unit

    private lateinit var accountsAdapter: BaseRecyclerViewAdapter<Account>

    /**
     * `accountsAdapter` exists only after `onViewCreated`, so calling this earlier throws
     * `UninitializedPropertyAccessException`.
     */
    fun setAccounts(list: List<Account>) {
        accountsAdapter.setItems(list)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_balance_accounts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAccountsRecyclerView()
    }

    private fun setupAccountsRecyclerView() {
        // The binding block fills each row with the product description and account number, and
        // makes the card pass that row's `Account` to `onAccountSelected`.
        accountsAdapter = BaseRecyclerViewAdapter(R.layout.item_account) { item ->
            findViewById<TextView>(R.id.tvAccountProductDescription).text =
                item.productDescription
            findViewById<TextView>(R.id.tvAccountNumber).text = item.accountNumber

            val cardView = findViewById<MaterialCardView>(R.id.itemAccount)
            cardView.setOnClickListener {
                onAccountSelected(item)
            }

        }
        requireView().findViewById<RecyclerView>(R.id.rvAccounts).apply {
            // Top-to-bottom vertical list; `false` means the order is not reversed.
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = accountsAdapter
        }
    }
}
