/*
 * Chooses between the two card holders by item type and keeps the notification list, inserting new
 * items at the top. Vanishing items get the timer-driven holder and all other items get the
 * close-button holder. Both report dismissals to the listener passed in here.
 */
package kz.elnemex.android.ui.main.notifications

import android.view.ViewGroup
import kz.elnemex.android.R
import kz.elnemex.android.common.models.NotificationBaseDTO
import kz.elnemex.android.common.models.NotificationVanishingDTO
import kz.elnemex.android.ui.core.BaseAdapter
import kz.elnemex.android.ui.core.BaseViewHolder

class NotificationsAdapter(val listener: NotificationListener) :
    BaseAdapter<NotificationBaseDTO>() {

    companion object {
        const val VIEW_TYPE_ACTION = 0
        const val VIEW_TYPE_VANISH = 1
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<NotificationBaseDTO> {
        // Any view type other than VIEW_TYPE_VANISH creates the action holder.
        return if (viewType == VIEW_TYPE_VANISH)
            NotificationVanishViewHolder(R.layout.adapter_notification_vanish, parent, listener)
        else
            NotificationWithActionViewHolder(
                R.layout.adapter_notification_with_action,
                parent,
                listener
            )

    }

    override fun getItemViewType(position: Int): Int {
        // This type test must match onCreateViewHolder, so that each holder's cast in onBind
        // succeeds.
        return if (items[position] is NotificationVanishingDTO)
            VIEW_TYPE_VANISH
        else
            VIEW_TYPE_ACTION
    }

    override fun onViewRecycled(holder: BaseViewHolder<NotificationBaseDTO>) {
        // A recycled card's countdown stops; the card's next bind starts a new one.
        (holder as? NotificationVanishViewHolder)?.timer?.cancel()
    }

    /**
     * position must index an existing item; notifyItemRemoved lets the item animator run the
     * card's remove animation.
     */
    fun remove(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun add(item: NotificationBaseDTO) {
        // Inserting at 0 puts the newest card on top and moves every existing card down by one
        // position.
        items.add(0, item)
        notifyItemInserted(0)
    }
}
