/*
 * Backs a RecyclerView adapter with a list of T, handing each holder the item at its position.
 */
package kz.elnemex.android.ui.core

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>() {

    internal var items = mutableListOf<T>()

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) = holder.onBind(items[position])

    override fun getItemCount(): Int = items.size

    /**
     * Copies the given elements into items, then redraws every row.
     */
    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
