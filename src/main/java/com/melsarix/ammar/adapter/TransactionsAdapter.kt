/*
 * Shows one flat list that mixes date headers and transaction rows in a single RecyclerView,
 * picking the view type from each item's runtime class. setData replaces the whole list.
 * getItemViewType, onCreateViewHolder and onBindViewHolder must agree on that type, so that each
 * holder is bound only with its own kind of item. A transaction row shows its description, its
 * formatted amount and the time of day taken from its date string.
 */
package com.melsarix.ammar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melsarix.ammar.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import melsarix.android.core.data.model.Transaction
import melsarix.android.core.utils.CurrencyFormat

/**
 * Transactions grouped by date: a String item is a date header, a Transaction item is a row
 */
class TransactionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_TRANSACTION = 1
        /**
         * formatTime tries these patterns in this order. SimpleDateFormat.parse(String) succeeds
         * on a matching prefix, so any text after the seconds is ignored.
         */
        private val DATE_FORMATS = listOf("yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Holds Strings and Transactions side by side; the caller must already place each header
     * before its transactions, because the adapter does no grouping of its own.
     */
    private val items: MutableList<Any> = mutableListOf()

    /**
     * Replaces the list rather than appending, then redraws every row.
     */
    fun setData(data: List<Any>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Any item that is not a Transaction becomes a header, not only a String, and is shown through
     * toString.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position] is Transaction) TYPE_TRANSACTION else TYPE_HEADER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_TRANSACTION) {
            TransactionViewHolder(parent.inflate(R.layout.item_transaction))
        } else {
            HeaderViewHolder(parent.inflate(R.layout.item_transaction_header))
        }

    override fun getItemCount(): Int = items.size

    /**
     * The cast to Transaction holds because a TransactionViewHolder is only created for positions
     * whose item is a Transaction.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is TransactionViewHolder -> holder.bind(item as Transaction)
            is HeaderViewHolder -> holder.bind(item.toString())
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself; passing the parent still
     * gives the view its layout params.
     */
    private fun ViewGroup.inflate(layoutRes: Int): View =
        LayoutInflater.from(context).inflate(layoutRes, this, false)

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(date: String) {
            itemView.findViewById<TextView>(R.id.tv_transaction_header).text = date
        }
    }

    class TransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(transaction: Transaction) {
            itemView.findViewById<TextView>(R.id.tv_transaction_description).text =
                transaction.description ?: ""
            itemView.findViewById<TextView>(R.id.tv_transaction_amount).text =
                CurrencyFormat.format(transaction.amount ?: 0.0)
            itemView.findViewById<TextView>(R.id.tv_transaction_time).text =
                formatTime(transaction.transactionDate)
        }

        /**
         * Returns "" for null or empty input, HH:mm from the first pattern that parses, or the raw
         * text if none does; e.g. a value written as yyyy-MM-dd HH:mm:ss fails both 'T' patterns
         * and matches the third.
         */
        private fun formatTime(transactionDate: String?): String {
            if (transactionDate.isNullOrEmpty()) return ""
            for (pattern in DATE_FORMATS) {
                try {
                    // A new formatter is built on each call, and Locale.US keeps parsing
                    // independent of the device locale.
                    val date = SimpleDateFormat(pattern, Locale.US).parse(transactionDate)
                    if (date != null) return SimpleDateFormat("HH:mm", Locale.US).format(date)
                } catch (e: ParseException) {
                    // try the next pattern
                }
            }
            // Text that no pattern can parse is shown unchanged rather than left blank.
            return transactionDate
        }
    }
}
