/*
 * Generic RecyclerView adapter where every row comes from one layout resource. Rows are filled by
 * running the bind lambda with the row's View as receiver. setItems replaces the whole list and
 * triggers a full refresh.
 */
package melsarix.android.core.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class BaseRecyclerViewAdapter<T>(
    private val layoutRes: Int,
    private val bind: View.(T) -> Unit
) : RecyclerView.Adapter<BaseRecyclerViewAdapter<T>.ViewHolder>() {
    private val items: MutableList<T> by lazy {
        mutableListOf<T>()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
        ViewHolder = ViewHolder(parent.inflate(layoutRes))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Copies newItems into the internal list, so later changes to the caller's list do not reach
     * the adapter.
     */
    fun setItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    private fun ViewGroup.inflate(layoutRes: Int): View {
        // The third argument is false because RecyclerView attaches the view itself; the parent is
        // passed only to supply layout params.
        return LayoutInflater.from(context).inflate(layoutRes, this, false)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: T) {
            itemView.bind(item)
        }
    }
}
