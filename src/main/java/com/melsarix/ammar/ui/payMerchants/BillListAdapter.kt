/*
 * Shows each PayBillBiller from the given list as one row in an AdapterView, inflating the
 * supplied layout and filling in the biller's name and icon.
 */
package com.melsarix.ammar.ui.payMerchants

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.melsarix.ammar.R
import melsarix.android.core.data.model.PayBillBiller

class BillListAdapter(private val context: Context, private val resource: Int, private val items: List<PayBillBiller>) :
    BaseAdapter() {

    private val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): PayBillBiller = items[position]

    /**
     * Every position returns id 0, so ids do not tell rows apart.
     */
    override fun getItemId(position: Int): Long = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A fresh row is inflated on each call rather than reusing convertView, and the layout
        // must contain tvBillName and ivBillIcon.
        val view = layoutInflater.inflate(resource, null)
        val tvBillName = view.findViewById<TextView>(R.id.tvBillName)
        val ivBillIcon = view.findViewById<ImageView>(R.id.ivBillIcon)

        val biller = items[position]
        tvBillName.text = biller.name
        ivBillIcon.setImageDrawable(biller.icon)
        return view
    }
}
