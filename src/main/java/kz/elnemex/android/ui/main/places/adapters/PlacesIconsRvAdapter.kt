/*
 * Shows a list of icons whose items are drawable resource ids, tinting the icon at
 * selectedItemPosition white on a highlighted background and every other icon black. Selection is
 * tracked in two ways. The position is used at bind time to restore the highlight after scrolling.
 * The outer selectedView is shared by all holders, so a click can repaint the previously
 * highlighted row without a rebind. A click updates the position, passes the icon's resource id to
 * the listener, then repaints.
 */
package kz.elnemex.android.ui.main.places.adapters

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.adapter_place_icon.view.*

import kz.elnemex.android.R
import kz.elnemex.android.ui.core.BaseAdapter
import kz.elnemex.android.ui.core.BaseViewHolder
import kz.elnemex.android.ui.main.places.create.OnPlaceIconChangedListener

/**
 * selectedItemPosition defaults to 0, so the first icon starts highlighted; it is public and
 * mutable, so the caller can set or read the chosen position.
 */
class PlacesIconsRvAdapter(val actionListener: OnPlaceIconChangedListener, var selectedItemPosition: Int = 0) : BaseAdapter<Int>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Int> {
        return PlaceIconViewHolder(R.layout.adapter_place_icon, parent)
    }

    /**
     * View holder for a selectable place icon.
     */
    inner class PlaceIconViewHolder(@LayoutRes layoutId: Int, val parent: ViewGroup) : BaseViewHolder<Int>(layoutId, parent) {
        override fun onBind(item: Int) {
            itemView.placeIconImageView.setImageResource(item)
            if (adapterPosition == selectedItemPosition) {
                // Remembers the highlighted row so a later click can switch it back to black.
                selectedView = itemView
                itemView.placeIconImageView.setColorFilter(ContextCompat.getColor(itemView.context, R.color.colorWhite), PorterDuff.Mode.SRC_IN)
                itemView.rootItemView.setBackgroundResource(R.drawable.bg_create_place_icon_selected)
            } else {
                itemView.placeIconImageView.setColorFilter(ContextCompat.getColor(itemView.context, R.color.colorBlack), PorterDuff.Mode.SRC_IN)
                // A resource id of 0 removes the selection background.
                itemView.rootItemView.setBackgroundResource(0)
            }

            itemView.setOnClickListener {
                // The position is stored before repainting, so that a later rebind of this row
                // keeps the highlight.
                selectedItemPosition = adapterPosition
                actionListener.onIconChanged(item)
                setSelected(itemView)
            }
        }

        /**
         * Resets the previous selectedView to black with no background, then highlights this row;
         * e.g. with row 0 highlighted, clicking row 3 turns 0 black and 3 white, and selectedView
         * becomes row 3.
         */
        internal fun setSelected(itemView: View) {
            val view = selectedView
            if(view != null) {
                view.placeIconImageView.setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.colorBlack),
                        PorterDuff.Mode.SRC_IN)
                view.rootItemView?.setBackgroundResource(0)
            }

            itemView.placeIconImageView.setColorFilter(
                    ContextCompat.getColor(itemView.context, R.color.colorWhite),
                    PorterDuff.Mode.SRC_IN)
            itemView.rootItemView.setBackgroundResource(R.drawable.bg_create_place_icon_selected)
            selectedView = itemView

        }
    }

    private var selectedView: View? = null
}
