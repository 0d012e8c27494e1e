/*
 * Supplies the notification journal list with view holders, each inflated from the
 * adapter_notification_vanish layout and bound by NotificationJournalViewHolder.
 */
package kz.elnemex.android.ui.main.notifications.journal

import android.view.ViewGroup

import kz.elnemex.android.R
import kz.elnemex.android.common.models.NotificationDTO
import kz.elnemex.android.ui.core.BaseAdapter
import kz.elnemex.android.ui.core.BaseViewHolder

class NotificationJournalAdapter : BaseAdapter<NotificationDTO>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NotificationDTO> {
        return NotificationJournalViewHolder(R.layout.adapter_notification_vanish, parent)
    }
}
