/*
 * Fills one trail row from a TrailsDTO: the departure stop, the trip between stops, an optional
 * arrival stop and a static map image. The departure section and the trip duration and interval
 * are set on every bind. The arrival section and the tour view appear only when toAddress is
 * present. Each stop shows either an icon looked up by key through PlaceUtils or, when its icon is
 * null, a number derived from iconIndex. Each toggled view has its visibility set in both
 * branches, so a recycled row does not carry over the previous item's visibility.
 */
package kz.elnemex.android.ui.trails

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.models.BaseTrailsDTO
import kz.elnemex.android.common.models.TrailsDTO
import kz.elnemex.android.ui.core.BaseViewHolder
import kz.elnemex.android.ui.core.ui.CustomImageComponent
import kz.elnemex.android.utils.DateTimeUtils
import kz.elnemex.android.utils.PlaceUtils

class TrailsViewHolder(@LayoutRes layoutId: Int, val parent: ViewGroup) :
    BaseViewHolder<BaseTrailsDTO>(layoutId, parent) {
    override fun onBind(item: BaseTrailsDTO) {
        // The cast throws ClassCastException for any other BaseTrailsDTO subtype and smart-casts
        // item to TrailsDTO for the rest of the method.
        item as TrailsDTO
        itemView.findViewById<TextView>(R.id.fromAddressTv).text = item.fromAddress
        itemView.findViewById<TextView>(R.id.fromDurationTv).text = DateTimeUtils.getDuration(item.fromDuration, itemView.context)
        itemView.findViewById<TextView>(R.id.fromIntervalTv).text =
            DateTimeUtils.fromTimestampToInterval(item.fromInterval, item.fromTimestamp)

        // Trip duration is the gap between the two endpoints, e.g. from 1000 and to 1600 pass 600
        // to getDuration.
        itemView.findViewById<TextView>(R.id.durationTv).text =
            DateTimeUtils.getDuration(item.to - item.from, itemView.context)
        itemView.findViewById<TextView>(R.id.intervalTv).text = DateTimeUtils.fromTimestampToInterval(item.from, item.to)

        // Without an arrival address the row describes a single stop, so the arrival block and the
        // tour view are hidden.
        if (item.toAddress != null) {
            itemView.findViewById<TextView>(R.id.toAddressTv).text = item.toAddress
            itemView.findViewById<RelativeLayout>(R.id.toAddressView).visibility = View.VISIBLE
            itemView.findViewById<RelativeLayout>(R.id.tourView).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.toIntervalTv).text =
                DateTimeUtils.fromTimestampToInterval(item.toInterval, item.toTimestamp)
            itemView.findViewById<TextView>(R.id.toDurationTv).text =
                DateTimeUtils.getDuration(item.toDuration, itemView.context)
            // The departure number is the same iconIndex in both branches; it is visible only when
            // fromIcon is null.
            itemView.findViewById<TextView>(R.id.fromPlaceStatusTv).text = (item.iconIndex).toString()
        } else {
            itemView.findViewById<RelativeLayout>(R.id.toAddressView).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(R.id.tourView).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.fromPlaceStatusTv).text = (item.iconIndex).toString()
        }

        if (item.fromIcon == null) {
            itemView.findViewById<ImageView>(R.id.fromPlaceStatusIv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.fromPlaceStatusTv).visibility = View.VISIBLE
        } else {
            // The null check above makes the !! hold here; PlaceUtils maps the key to a drawable
            // resource.
            itemView.findViewById<ImageView>(R.id.fromPlaceStatusIv).setImageResource(PlaceUtils.getIconByKey(item.fromIcon!!))
            itemView.findViewById<ImageView>(R.id.fromPlaceStatusIv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.fromPlaceStatusTv).visibility = View.GONE
        }
        if (item.toIcon == null) {
            itemView.findViewById<CustomImageComponent>(R.id.toPlaceStatusIv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.toPlaceStatusTv).visibility = View.VISIBLE
            // The arrival stop is numbered one past the departure, e.g. iconIndex 2 shows 2 and 3.
            itemView.findViewById<TextView>(R.id.toPlaceStatusTv).text = (item.iconIndex + 1).toString()
        } else {
            itemView.findViewById<CustomImageComponent>(R.id.toPlaceStatusIv).setImageResource(PlaceUtils.getIconByKey(item.toIcon!!))
            itemView.findViewById<CustomImageComponent>(R.id.toPlaceStatusIv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.toPlaceStatusTv).visibility = View.GONE
        }
        // Static map with the trail's markers and path
        val url =
            "https://maps.googleapis.com/maps/api/staticmap?size=500x500&maptype=roadmap&markers=scale:2|icon:http://assets.example/bundles/worker/img/trailmap/ic_marker.png" + item.pointsForMap + "&path=color:0x0000ff|weight:3" +item.pointsForMap+"&key=YOUR_API_KEY"
        // pointsForMap is appended to both the markers and the path parameters, so the markers sit
        // on the drawn line. Glide is bound to the application context, so the request follows the
        // app's lifecycle rather than the screen's. RESOURCE caching keeps the decoded image on
        // disk for reuse across binds.
        Glide.with(App.applicationContext())
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(itemView.findViewById<CustomImageComponent>(R.id.mapIv))
    }
}
