/*
 * Binds an active child's card: name, avatar, best available location text, last-update badge,
 * battery level, and colors chosen by list position. Tapping the badge asks the listener to
 * refresh the location and starts a rotation on its icon. That animation is kept in
 * rotationAnimation, which the adapter reads to see that a refresh is running, and which
 * stopAnimateTimeIcon clears. Each bind also measures the card and reports its height to the
 * listener.
 */
package kz.elnemex.android.ui.main.home.kid.view_holders

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.LayoutRes
import com.amulyakhare.textdrawable.TextDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.android.synthetic.main.adapter_home_child_active.view.*
import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.ui.core.BaseViewHolder
import kz.elnemex.android.ui.main.home.kid.KidActionsListener

class KidViewHolderActive(@LayoutRes layoutId: Int, val parent: ViewGroup, val listener: KidActionsListener) :
        BaseViewHolder<ChildDTO>(layoutId, parent) {

    val cardColorsArray: Array<String>
        = App.applicationContext().resources.getStringArray(R.array.kids_cards_colors)
    val cardSecondaryColorsArray: Array<String>
        = App.applicationContext().resources.getStringArray(R.array.kids_cards_secondary_colors)

    /**
     * Non-null only between a badge tap and stopAnimateTimeIcon; the adapter treats null as no
     * refresh in progress.
     */
    var rotationAnimation: Animation? = null

    override fun onBind(item: ChildDTO) {
        itemView.nameTv.text = item.name

        if (!item.photo.isNullOrEmpty()) {
            // A non-empty photo URL is loaded with Glide, which caches only the decoded resource
            // on disk.
            Glide.with(itemView.context).load(item.photo).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(itemView.avatarImageView)
        } else {
            // Without a photo, the avatar shows the name's first letter on white, tinted with a
            // secondary color. Position modulo 10 cycles through the first ten colors, so position
            // 13 uses index 3, and both arrays need at least ten entries.
            val drawable = TextDrawable.builder().beginConfig()
                    .textColor(Color.parseColor(cardSecondaryColorsArray[adapterPosition % 10]))
                    .endConfig()
                    .buildRect(if (!item.name.isNullOrEmpty()) item.name.substring(0, 1) else "", Color.WHITE)
            itemView.avatarImageView.setImageDrawable(drawable)

        }

        // Location text falls back from address to city to country, skipping each one that is null
        // or empty.
        if (TextUtils.isEmpty(item.address)) {
            if (TextUtils.isEmpty(item.city)) {
                itemView.addressTextView.text = item.country
            } else itemView.addressTextView.text = item.city
        } else itemView.addressTextView.text = item.address

        if (item.timestamp != null) {
            itemView.lastUpdatedTimeView.setCardBackgroundColor(
                Color.parseColor(cardSecondaryColorsArray[adapterPosition % 10])
            )
            itemView.lastUpdatedTimeView.visibility = View.VISIBLE
            // The badge is tinted with the same secondary color as the avatar letter.
            itemView.lastUpdatedTimeTextView.setReferenceTime(item.timestamp * 1000)
        } else itemView.lastUpdatedTimeView.visibility = View.GONE

        // The click listener is set on every bind, so a recycled card reports the refresh for its
        // current item.
        itemView.lastUpdatedTimeView.setOnClickListener {
            listener.updateLocationClicked()
            animateTimeIcon()
        }

        itemView.batteryView.setPercentage(item.battery)

        itemView.kidView.setCardBackgroundColor(Color.parseColor(cardColorsArray[adapterPosition % 10]))

        // Passing 0 for both specs measures with no constraint, which gives the card's natural
        // height; that height is handed to the listener on every bind.
        itemView.kidView.measure(0, 0)
        listener.changeGoogleMapLogo(itemView.kidView.measuredHeight)

        itemView.setOnClickListener {
            listener.onChildSelected(item, adapterPosition)
        }
    }

    private fun animateTimeIcon() {
        rotationAnimation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_to_left)
        rotationAnimation?.repeatMode = Animation.INFINITE
        itemView.lastUpdatedTimeImageView.startAnimation(rotationAnimation)
    }

    /**
     * Cancelling the animation and setting it to null lets the adapter's next updateItems apply
     * the list without delay.
     */
    fun stopAnimateTimeIcon() {
        rotationAnimation?.cancel()
        rotationAnimation = null
    }
}
