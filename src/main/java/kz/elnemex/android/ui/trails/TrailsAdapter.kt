/*
 * Chooses a row layout for each item: TrailsDTO items get the partial trail layout, and every
 * other BaseTrailsDTO subtype gets the full-day map layout.
 */
package kz.elnemex.android.ui.trails

import android.view.ViewGroup

import kz.elnemex.android.R
import kz.elnemex.android.common.models.BaseTrailsDTO
import kz.elnemex.android.common.models.TrailsDTO
import kz.elnemex.android.ui.core.BaseAdapter
import kz.elnemex.android.ui.core.BaseViewHolder

class TrailsAdapter : BaseAdapter<BaseTrailsDTO>() {

    companion object {
        const val VIEW_TYPE_DEFAULT = 0
        const val VIEW_TYPE_FULL_DAY = 1
    }

    /**
     * The check is by class only, so any new BaseTrailsDTO subclass falls into the full-day type.
     */
    override fun getItemViewType(position: Int): Int {
        return  if (items[position] is TrailsDTO) {
            VIEW_TYPE_DEFAULT
        } else
            VIEW_TYPE_FULL_DAY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseTrailsDTO> {
        return if(viewType == VIEW_TYPE_DEFAULT) {
            TrailsViewHolder(R.layout.item_partially_trails, parent)
        }else{
            TrailsDailyViewHolder(R.layout.adapter_trails_full_day,parent)
        }

    }

}
