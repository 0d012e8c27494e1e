/*
 * Binds one NotificationDTO to a journal row: card tint, avatar, text contrast and the name and
 * message lines. The avatar uses the icon URL, else the photo URL, else a text tile built from the
 * kid's name. Colors and kidName are fields that NotificationJournalViewModel.getKidProperties
 * fills in before the list is posted. Each branch sets every view it touches, because holders are
 * reused across rows.
 */
package kz.elnemex.android.ui.main.notifications.journal

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.amulyakhare.textdrawable.TextDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import kotlinx.android.synthetic.main.adapter_notification_vanish.view.*

import kz.elnemex.android.R
import kz.elnemex.android.common.models.NotificationDTO
import kz.elnemex.android.ui.core.BaseViewHolder

class NotificationJournalViewHolder(@LayoutRes layoutId: Int, parent: ViewGroup) :
    BaseViewHolder<NotificationDTO>(layoutId, parent) {

    override fun onBind(item: NotificationDTO) {
        // Color.parseColor throws if cardColor is not a parseable color string.
        itemView.findViewById<CardView>(R.id.view).setCardBackgroundColor(Color.parseColor(item.cardColor))
        when {
            item.getIcon().isNullOrEmpty() -> {
                if (!item.getPhoto().isNullOrEmpty()) {
                    Glide.with(itemView.context)
                        .load(item.getPhoto())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(itemView.iconImageView)
                } else {
                    // No photo: show the kid's initial on a plain tile
                    val drawable = TextDrawable.builder()
                        .beginConfig()
                        .textColor(Color.parseColor(item.secondaryCardColor))
                        .endConfig()
                        .buildRect("${item.kidName.takeIf { !it.isNullOrEmpty() }?.substring(0, 1).orEmpty()}", Color.WHITE)
                    // The label is the first character of kidName, so a name starting with D gives
                    // D; a null or empty name gives an empty label on the white tile.
                    itemView.iconImageView.setImageDrawable(drawable)
                }

            }
            else -> {
                Glide.with(itemView.context)
                    .load(item.getIcon())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(itemView.iconImageView)
            }
        }
        // This is an exact, case-sensitive string match: only "#FFFFFF" switches to black text,
        // and any other value, including other spellings of white, gets white text.
        when (item.cardColor == "#FFFFFF") {
            true -> {
                itemView.nameTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorBlack))
                itemView.messageTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorBlack))
            }
            else -> {
                itemView.nameTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
                itemView.messageTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
            }
        }
        when {
            item.kidName.isNullOrEmpty() -> {
                itemView.nameTextView.text = item.getMessage()
                itemView.messageTextView.visibility = View.GONE
            }

            else -> {
                itemView.nameTextView.text = item.kidName
                itemView.messageTextView.text = item.getMessage()
                // Set explicitly because a recycled holder may still carry GONE from a row without
                // a kid name.
                itemView.messageTextView.visibility = View.VISIBLE
            }
        }
    }
}
