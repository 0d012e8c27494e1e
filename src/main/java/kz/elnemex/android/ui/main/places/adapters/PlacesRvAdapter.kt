/*
 * Lists place items in two kinds of row: items with a non-empty id are user places drawn by
 * PlaceViewHolder, and the rest are suggested variants drawn by PlaceVariantViewHolder, which gets
 * the listener. Clicking a user place stores its id in selectedId, moves the accent highlight from
 * the previously highlighted row to this one, then reports the place to the listener. The options
 * icon reports to the listener separately. The highlight state lives in the adapter-level
 * selectedId and selectedView, which every place holder shares, and binding re-applies it to
 * recycled rows.
 */
package kz.elnemex.android.ui.main.places.adapters

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.adapter_place.view.*

import kz.elnemex.android.R
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.ui.core.BaseAdapter
import kz.elnemex.android.ui.core.BaseViewHolder
import kz.elnemex.android.ui.main.places.PlaceActionListener
import kz.elnemex.android.ui.main.places.view_holders.PlaceVariantViewHolder
import kz.elnemex.android.utils.PlaceUtils

class PlacesRvAdapter(val placeActionListener: PlaceActionListener) : BaseAdapter<PlaceItemDTO>() {
    companion object {
        const val VIEW_TYPE_PLACE = 0
        const val VIEW_TYPE_HINT_VARIANT = 1
        /**
         * These hex colors are used only for the title text and are parsed on every setActive
         * call, while the icon tints use color resources.
         */
        const val COLOR_ACCENT = "#0B26FB"
        const val COLOR_BLACK = "#000000"
    }

    override fun getItemViewType(position: Int): Int {
        val id = items[position].id
        // A null or empty id both mean a hint variant; e.g. an id of "" gives 1 and an id of "a1"
        // gives 0.
        return  if (id == null || id.isEmpty()) VIEW_TYPE_HINT_VARIANT else VIEW_TYPE_PLACE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PlaceItemDTO> {
        // Any view type other than VIEW_TYPE_PLACE gets the variant holder.
        return when(viewType) {
            VIEW_TYPE_PLACE -> {
                PlaceViewHolder(R.layout.adapter_place, parent)
            }
            else -> {
                PlaceVariantViewHolder(R.layout.adapter_place_variant, parent, placeActionListener)
            }
        }
    }

    /**
     * Place view holder. Class is used for user places specifically.
     */
    inner class PlaceViewHolder(@LayoutRes layoutId: Int, val parent: ViewGroup) : BaseViewHolder<PlaceItemDTO>(layoutId, parent) {
        override fun onBind(placeItem: PlaceItemDTO) {
            itemView.placeVariantNameTextView.text = placeItem.title
            // The stored icon key is mapped to a drawable resource id by PlaceUtils.
            itemView.placeIconImageView.setImageResource(PlaceUtils.getIconByKey(placeItem.icon))
            // A recycled row may have been highlighted for another place; only the selected place's
            // row is.
            if (placeItem.id == selectedId) setSelected(itemView)
            else if (itemView == selectedView) setActive(itemView, false)

            itemView.mainClickableView.setOnClickListener {
                // The id is saved before repainting, so the highlight survives when this place is
                // bound to another recycled row.
                selectedId = placeItem.id
                setSelected(itemView)
                // The listener runs only after the row has been repainted.
                placeActionListener.onPlaceSelected(placeItem)
            }

            itemView.twoDotsImageView.setOnClickListener {
                placeActionListener.onPlaceOptionsClicked(placeItem)
            }

        }

        /**
         * Un-highlights the previous row, then highlights this one; e.g. with row A selected,
         * clicking row B turns A black and B accent, and selectedView becomes B. If this row is
         * already selected, it is switched off and back on.
         */
        internal fun setSelected(itemView: View) {
            if(selectedView != null) {
                setActive(selectedView!!, false)
            }
            setActive(itemView, true)
            selectedView = itemView
        }

        private fun setActive(view: View, isActive: Boolean) {
            val color = if(isActive) R.color.colorAccent else R.color.colorBlack
            val textColor = if(isActive) Color.parseColor(COLOR_ACCENT) else Color.parseColor(COLOR_BLACK)
            view.placeVariantNameTextView.setTextColor(textColor)
            // The color is resolved through this holder's context even when view is the previously
            // selected row.
            view.placeIconImageView.setColorFilter(ContextCompat.getColor(itemView.context, color), PorterDuff.Mode.SRC_IN)
            view.twoDotsImageView.setColorFilter(ContextCompat.getColor(itemView.context, color), PorterDuff.Mode.SRC_IN)
        }
    }
    /**
     * Shared by all place holders; null until the first row is clicked, then the row that last
     * showed the selected place.
     */
    private var selectedView: View? = null
    /**
     * Id of the place last clicked, so a row bound to it again is highlighted.
     */
    private var selectedId: String? = null
}
