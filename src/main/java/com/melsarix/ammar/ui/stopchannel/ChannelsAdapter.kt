/*
 * Lists channels in a RecyclerView, one row per Channel showing its type description and masked
 * card number. setItems replaces the whole list, and each bind passes the constructor's callback
 * to the row.
 */
package com.melsarix.ammar.ui.stopchannel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melsarix.ammar.R
import kotlinx.android.synthetic.main.item_stop_channel.view.*
import melsarix.android.core.data.model.Channel

class ChannelsAdapter(private val onClick: (Channel) -> Unit) : RecyclerView.Adapter<ChannelsAdapter.ViewHolder>() {

    private val channels: MutableList<Channel> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(parent.inflate(R.layout.item_stop_channel))

    override fun getItemCount(): Int = channels.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(channels[position], onClick)
    }

    fun setItems(items: List<Channel>) {
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list stay hidden until setItems runs again.
        channels.clear()
        channels.addAll(items)
        notifyDataSetChanged()
    }

    private fun ViewGroup.inflate(layoutRes: Int): View =
        LayoutInflater.from(context).inflate(layoutRes, this, false)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(channel: Channel, onClick: (Channel) -> Unit) {
            itemView.tvChannelTypeDescription.text = channel.typeDescription
            itemView.tvMaskedCardNumber.text = channel.maskedCardNumber
            // The listener is reset on every bind, so a recycled row reports the channel it now
            // shows.
            itemView.itemChannel.setOnClickListener {
                onClick(channel)
            }
        }
    }
}
