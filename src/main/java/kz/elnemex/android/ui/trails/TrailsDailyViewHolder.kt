/*
 * Shows a whole day's trail as one static map image, built from the item's points and loaded by
 * Glide into the row's map view.
 */
package kz.elnemex.android.ui.trails

import android.view.ViewGroup

import androidx.annotation.LayoutRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.models.BaseTrailsDTO
import kz.elnemex.android.ui.core.BaseViewHolder
import kz.elnemex.android.ui.core.ui.CustomImageComponent

class TrailsDailyViewHolder(@LayoutRes layoutId: Int, val parent: ViewGroup) : BaseViewHolder<BaseTrailsDTO>(layoutId, parent) {

    override fun onBind(item: BaseTrailsDTO) {
        itemView.apply {
            val pointsForFullDay = item.pointsForFullDay
            // The same pointsForFullDay string goes into both the markers and path parameters, so
            // the markers and the line share the same points. It is inserted unencoded.
            val url = "https://maps.googleapis.com/maps/api/staticmap?" +
                    "size=500x500" +
                    "&maptype=roadmap" +
                    "&markers=scale:2|icon:http://static-host.example/bundles/worker/img/trailmap/ic_marker.png$pointsForFullDay" +
                    "&path=color:0x0000ff|weight:3$pointsForFullDay" +
                    "&key=YOUR_MAPS_API_KEY"
            // Caching with RESOURCE keeps the decoded image on disk, not the raw download.
            Glide.with(App.applicationContext()).load(url).diskCacheStrategy(
                DiskCacheStrategy.RESOURCE
            ).into(findViewById<CustomImageComponent>(R.id.mapIv))
        }
    }
}
