/*
 * Feeds child records into a list with two card layouts: the active card when a child's status is
 * exactly "Active", and the pending card otherwise. It keeps the most recently created active card
 * so updateItems can tell whether that card's refresh spin is running. If it is, the spin is
 * stopped at once and the new list is applied after a fixed delay; otherwise the list is applied
 * immediately.
 */
package kz.elnemex.android.ui.main.home.kid.adapters

import android.os.Handler
import android.view.ViewGroup
import kz.elnemex.android.R
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.ui.core.BaseAdapter
import kz.elnemex.android.ui.core.BaseViewHolder
import kz.elnemex.android.ui.main.home.kid.KidActionsListener
import kz.elnemex.android.ui.main.home.kid.view_holders.KidViewHolderActive
import kz.elnemex.android.ui.main.home.kid.view_holders.KidViewHolderPending

class KidRvAdapter(private val listener: KidActionsListener) : BaseAdapter<ChildDTO>() {

    /**
     * Only the last active holder created is kept, so earlier active holders are never checked or
     * stopped.
     */
    private var kidActiveViewHolder: KidViewHolderActive? = null

    override fun getItemViewType(position: Int): Int {
        // The comparison is case-sensitive, so "active" or any other value selects the pending
        // layout.
        return if (items[position].status == "Active") {
            VIEW_TYPE_ACTIVE
        } else {
            VIEW_TYPE_PENDING
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ChildDTO> {
        return if (viewType == VIEW_TYPE_ACTIVE) {
            kidActiveViewHolder = KidViewHolderActive(R.layout.adapter_home_child_active, parent, listener)
            kidActiveViewHolder as KidViewHolderActive
        } else {
            KidViewHolderPending(R.layout.adapter_home_child_pending, parent, listener)
        }
    }

    fun updateItems(list: List<ChildDTO>) {
        // A non-null animation means the user tapped the update badge and the refresh has not been
        // stopped yet.
        if (kidActiveViewHolder?.rotationAnimation == null) {
            setItems(list)
        } else {
            waitUntilAnimationEnds(list)
            kidActiveViewHolder?.stopAnimateTimeIcon()
        }
    }

    // Delays the item update so the running refresh animation stays visible
    private fun waitUntilAnimationEnds(list: List<ChildDTO>) {
        // Handler() binds to the calling thread's Looper, so updateItems must be called from a
        // thread that has one, such as the main thread.
        Handler().postDelayed({ setItems(list) }, WAITING_TIME_OF_ANIMATION)
    }

    companion object {
        const val VIEW_TYPE_ACTIVE = 1
        const val VIEW_TYPE_PENDING = 2
        const val WAITING_TIME_OF_ANIMATION: Long = 2000
    }
}
