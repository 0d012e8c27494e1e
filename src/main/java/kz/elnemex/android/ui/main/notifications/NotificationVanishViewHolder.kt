/*
 * Binds a self-dismissing notification card and runs a countdown that asks the listener to remove
 * the card when it ends. onBind casts the item, sets the card color, icon and text, and then
 * restarts the holder's one timer object. The timer's onFinish reports the holder's adapter
 * position through NotificationListener. The adapter owns the other half of this lifecycle: it
 * cancels the timer when the holder is recycled.
 */
package kz.elnemex.android.ui.main.notifications

import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.amulyakhare.textdrawable.TextDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.android.synthetic.main.adapter_notification_vanish.view.*
import kz.elnemex.android.R
import kz.elnemex.android.common.Constants.Values.TIMER_VANISH_FULL_TIME
import kz.elnemex.android.common.Constants.Values.TIMER_VANISH_INTERVAL
import kz.elnemex.android.common.models.NotificationBaseDTO
import kz.elnemex.android.common.models.NotificationVanishingDTO

class NotificationVanishViewHolder(
    @LayoutRes layoutId: Int,
    parent: ViewGroup,
    val listener: NotificationListener
) :
    NotificationBaseViewHolder(layoutId, parent) {

    private var notificationItem: NotificationVanishingDTO? = null

    override fun onBind(item: NotificationBaseDTO) {
        itemView.apply {
            // The holder must only receive NotificationVanishingDTO items, and any other subtype
            // throws ClassCastException here; the adapter's view type keeps the two in step.
            notificationItem = item as NotificationVanishingDTO

            // cardColor is parsed as it stands, so it must be a string that Color.parseColor
            // accepts, such as #RRGGBB.
            view.setCardBackgroundColor(Color.parseColor(item.cardColor))
            // The icon is chosen in this order: a nonzero drawable resource id in icon, then the
            // kidAvatar URL, then a tile showing the first letter of kidName.
            if (item.icon != 0)
                iconImageView.setImageResource(item.icon)
            else {
                if (item.kidAvatar.isNullOrEmpty()) {
                    // A name such as "Dana" gives "D"; a null or empty name gives an empty string
                    // and so a plain white tile.
                    val firstLetter = if (item.kidName.isNullOrEmpty()) {
                        ""
                    } else item.kidName!!.substring(0, 1)
                    // The letter is drawn in secondCardColor on a white rectangle, so
                    // secondCardColor must also parse as a color.
                    val drawable = TextDrawable.builder()
                        .beginConfig()
                        .textColor(Color.parseColor(item.secondCardColor))
                        .endConfig()
                        .buildRect(firstLetter, Color.WHITE)
                    iconImageView.setImageDrawable(drawable)

                } else {
                    // Glide loads the image asynchronously into the icon view, and RESOURCE keeps
                    // the decoded result in Glide's disk cache for later binds.
                    Glide.with(context)
                        .load(item.kidAvatar)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(iconImageView)
                }
            }
            // The comparison is an exact, case-sensitive string match: only "#FFFFFF" gets black
            // text, and every other color gets white.
            if (item.cardColor.equals("#FFFFFF")) {
                nameTextView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
                messageTextView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            } else {
                nameTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                messageTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            }
            // Without a name, the message moves into the name line and the second line is hidden.
            // VISIBLE is set again on the other branch because a recycled view may still carry
            // GONE from an earlier bind.
            if (item.kidName.isNullOrEmpty()) {
                nameTextView.text = item.message
                messageTextView.visibility = View.GONE
            } else {
                nameTextView.text = item.kidName
                messageTextView.text = item.message
                messageTextView.visibility = View.VISIBLE
            }
        }

        // The countdown starts again on every bind; cancelling first drops the previous bind's.
        timer.cancel()
        timer.start()
    }

    // Dismisses the notification automatically after four seconds
    val timer: CountDownTimer = object : CountDownTimer(TIMER_VANISH_FULL_TIME, TIMER_VANISH_INTERVAL) {
        // Ticks are ignored; only the end of the countdown matters.
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // The position is read when the timer ends, not at bind time. Items inserted above in
            // the meantime shift it by one each. The adapter cancels the timer of a recycled
            // holder, which no longer has a position.
            listener.dismissNotification(adapterPosition)
        }
    }
}
