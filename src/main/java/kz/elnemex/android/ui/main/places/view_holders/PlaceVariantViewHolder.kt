/*
 * Binds one place-variant row: the item's icon key selects both the label string and the image
 * through PlaceUtils. Tapping anywhere on the row reports a create-place click to the listener.
 */
package kz.elnemex.android.ui.main.places.view_holders

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import kz.elnemex.android.R
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.ui.core.BaseViewHolder
import kz.elnemex.android.ui.main.places.PlaceActionListener
import kz.elnemex.android.utils.PlaceUtils

class PlaceVariantViewHolder(@LayoutRes layoutId: Int, val parent: ViewGroup, val actionListener: PlaceActionListener) :
    BaseViewHolder<PlaceItemDTO>(layoutId, parent) {

    override fun onBind(placeItem: PlaceItemDTO) {
        with(itemView) {
            findViewById<TextView>(R.id.placeVariantNameTextView).text = context.getString(PlaceUtils.mapPlaceVariantTextByKey(placeItem.icon))
            findViewById<AppCompatImageView>(R.id.placeVariantImageView).setImageResource(PlaceUtils.mapPlaceIconByKey(placeItem.icon))

            // The callback carries no item, so the listener is not told which variant was tapped.
            setOnClickListener {
                actionListener.onCreatePlaceClicked()
            }
        }
    }
}
