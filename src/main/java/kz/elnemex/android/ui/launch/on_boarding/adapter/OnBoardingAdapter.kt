/*
 * Feeds on-boarding pages to a RecyclerView. setData copies the given items into the adapter's own
 * list, and onBindViewHolder hands each item to its holder, which sets the title and description
 * text from string resource ids. The page drawable in each item is not used here.
 */
package kz.elnemex.android.ui.launch.on_boarding.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kz.elnemex.android.R
import kz.elnemex.android.common.models.OnBoardingDTO

class OnBoardingAdapter : RecyclerView.Adapter<OnBoardingAdapter.ViewHolder>() {

    /**
     * The list is nullable but starts empty. If it is set to null, the count becomes 0, binding
     * does nothing and setData ignores its input.
     */
    var items: ArrayList<OnBoardingDTO>? = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnBoardingAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_on_boarding_bottom_tutorial, parent, false)
        return ViewHolder(view, viewType)
    }

    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(holder: OnBoardingAdapter.ViewHolder, position: Int) {
        items?.let { items -> holder.onBindView(items[position], position) }
    }

    fun setData(itemsOnBoarding: ArrayList<OnBoardingDTO>) {
        // Clearing and then adding copies the contents, so later changes to the caller's list do
        // not reach the adapter.
        items?.clear()
        items?.addAll(itemsOnBoarding)

        // notifyDataSetChanged is called only when the resulting list is non-empty.
        if ((items?.size ?: 0) > 0) {
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {

        fun onBindView(item: OnBoardingDTO, position: Int) {
            // Both text views are looked up again on every bind instead of being kept in the
            // holder.
            val titleView: TextView = itemView.findViewById(R.id.titleTextView)
            titleView.text = itemView.context.getString(item.titleStringResId)

            val descriptionView: TextView = itemView.findViewById(R.id.descriptionTextView)
            descriptionView.text = itemView.context.getString(item.descriptionStringResId)
        }

    }

}
