/*
 * Binds a pending child's card: the avatar, a card color chosen by position, a delete button, and
 * a tap on the card that asks the listener to edit the child. Like the active card, it measures
 * the card on each bind and reports the height to the listener. It shows no name text, address,
 * battery or update time.
 */
package kz.elnemex.android.ui.main.home.kid.view_holders

import android.graphics.Color
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.amulyakhare.textdrawable.TextDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.android.synthetic.main.adapter_home_child_pending.view.*
import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.ui.core.BaseViewHolder
import kz.elnemex.android.ui.main.home.kid.KidActionsListener

class KidViewHolderPending(@LayoutRes layoutId: Int, val parent: ViewGroup, val listener: KidActionsListener)
    : BaseViewHolder<ChildDTO>(layoutId, parent) {

    val cardColorsArray: Array<String>
        = App.applicationContext().resources.getStringArray(R.array.kids_cards_colors)

    val cardSecondaryColorsArray: Array<String>
        = App.applicationContext().resources.getStringArray(R.array.kids_cards_secondary_colors)

    override fun onBind(item: ChildDTO) {
        // A non-empty photo URL is loaded with Glide, which caches only the decoded resource on
        // disk.
        if (!item.photo.isNullOrEmpty()) {
            Glide.with(itemView.context).load(item.photo).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(itemView.avatarImageView)
        } else {
            val name = item.name
            // If there is neither a photo nor a name, the avatar is cleared, so a recycled card
            // does not keep the previous child's picture.
            if (!name.isNullOrEmpty()) {
                // The letter is tinted with the secondary color at position modulo 10; for
                // example, position 12 takes index 2, so the array needs at least ten entries.
                val drawable = TextDrawable.builder().beginConfig()
                    .textColor(Color.parseColor(cardSecondaryColorsArray[adapterPosition % 10]))
                    .endConfig()
                    .buildRect(name.substring(0, 1), Color.WHITE)

                itemView.avatarImageView.setImageDrawable(drawable)
            } else {
                itemView.avatarImageView.setImageDrawable(null)
            }
        }
        // The card background uses the same position-based index into the primary color array.
        itemView.kidView.setCardBackgroundColor(Color.parseColor(cardColorsArray[adapterPosition % 10]))

        // Zero specs measure with no constraint, which gives the card's natural height for the
        // listener.
        itemView.kidView.measure(0, 0)
        listener.changeGoogleMapLogo(itemView.kidView.measuredHeight)

        // Both listeners are reassigned on every bind, so a recycled card acts on the child it
        // currently shows, not the one it showed before.
        itemView.deleteChildButton.setOnClickListener { listener.deleteChildDeviceClicked(item) }

        itemView.setOnClickListener { listener.onEditKidClicked(item) }
    }
}
