/*
 * Binds a notification card that stays on screen until the user taps its close icon, which reports
 * the holder's adapter position to NotificationListener. The icon and two-line text rules mirror
 * the vanishing card. A missing card color, however, falls back to a white card. The close icon is
 * tinted with the same black or white chosen for the text. Colors and visibility are set on both
 * branches, so a recycled view keeps none of these from its previous item.
 */
package kz.elnemex.android.ui.main.notifications

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.amulyakhare.textdrawable.TextDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.android.synthetic.main.adapter_notification_with_action.view.*
import kz.elnemex.android.R
import kz.elnemex.android.common.models.NotificationBaseDTO
import kz.elnemex.android.common.models.NotificationWithActionDTO

class NotificationWithActionViewHolder(
    @LayoutRes layoutId: Int,
    parent: ViewGroup,
    val listener: NotificationListener
) :
    NotificationBaseViewHolder(layoutId, parent) {

    override fun onBind(item: NotificationBaseDTO) {
        itemView.apply {
            // This smart cast types item as NotificationWithActionDTO for the rest of the block,
            // and any other subtype throws ClassCastException.
            item as NotificationWithActionDTO
            // A null or empty cardColor paints the card white; any other value must parse with
            // Color.parseColor.
            if (item.cardColor.isNullOrEmpty()) {
                view.setCardBackgroundColor(Color.WHITE)
            } else
                view.setCardBackgroundColor(Color.parseColor(item.cardColor))
            // The order is the same as on the vanishing card: resource id, then avatar URL, then a
            // letter tile.
            if (item.icon != 0)
                iconImageView.setImageResource(item.icon)
            else {
                if (item.kidAvatar.isNullOrEmpty()) {
                    // Uses the first letter of kidName, or an empty tile when there is no name;
                    // secondCardColor is still parsed for the letter color.
                    val firstLetter = if (item.kidName.isNullOrEmpty()) {
                        ""
                    } else item.kidName!!.substring(0, 1)
                    val drawable = TextDrawable.builder()
                        .beginConfig()
                        .textColor(Color.parseColor(item.secondCardColor))
                        .endConfig()
                        .buildRect(firstLetter, Color.WHITE)
                    iconImageView.setImageDrawable(drawable)

                } else {
                    Glide.with(context)
                        .load(item.kidAvatar)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(iconImageView)
                }
            }
            // The white card, "#FFFFFF" exactly or the fallback for no color, selects black. The
            // close icon follows the text color.
            if (item.cardColor.isNullOrEmpty() || item.cardColor.equals("#FFFFFF")) {
                nameTextView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
                messageTextView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
                // SRC_IN keeps the icon's shape and replaces its pixels with black.
                closeImageView.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorBlack),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            } else {
                nameTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                messageTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                closeImageView.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorWhite),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            }
            // With no name, the message takes the first line and the second line is hidden;
            // otherwise both lines show.
            if (item.kidName.isNullOrEmpty()) {
                nameTextView.text = item.message
                messageTextView.visibility = View.GONE
            } else {
                nameTextView.text = item.kidName
                messageTextView.text = item.message
                messageTextView.visibility = View.VISIBLE
            }
            // The click listener is replaced on every bind, and adapterPosition is read at click
            // time. So a tap reports the card's current position even after cards above it were
            // added or removed.
            closeImageView.setOnClickListener {
                listener.dismissNotification(adapterPosition)
            }
        }
    }
}
