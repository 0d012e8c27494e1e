package kz.elnemex.android.utils

import android.content.Context
import kz.elnemex.android.R
import kz.elnemex.android.common.Constants.NOTIFICATION_TYPE
import kz.elnemex.android.common.models.NotificationBaseDTO
import kz.elnemex.android.common.models.NotificationVanishingDTO
import kz.elnemex.android.common.models.NotificationWithActionDTO
import kz.elnemex.android.ui.main.MainActivity

object NotificationUtils {

    /** Kept so that MainActivity finds the status cards again in its list and adds each once. */
    private var noNetworkNotification: NotificationBaseDTO? = null
    private var geoLocationErrorNotification: NotificationBaseDTO? = null

    /**
     * Push data keys: "type" (an alert, NOTIFICATION_TYPE.NOTIFICATION_ALARM, stays until closed;
     * others vanish), "memberId" (the kid), "task". Name and photo come from the known kids.
     */
    fun getNotificationItemByType(message: String, data: Map<String, String>): NotificationBaseDTO {
        val item = if (data["type"] == NOTIFICATION_TYPE.NOTIFICATION_ALARM) NotificationWithActionDTO()
        else NotificationVanishingDTO()
        item.message = message
        item.task = data["task"]
        item.kidId = data["memberId"] ?: ""
        UserUtils.findUserById(item.kidId, MainActivity.kids)?.let {
            item.kidName = it.name
            item.kidAvatar = it.photo
        }
        return item
    }

    fun getNoNetworkNotification(context: Context): NotificationBaseDTO =
        noNetworkNotification ?: statusCard(context.getString(R.string.utils_card_no_network),
            android.R.drawable.stat_notify_error).also { noNetworkNotification = it }

    fun getGeoLocationErrorNotification(context: Context): NotificationBaseDTO =
        geoLocationErrorNotification ?: statusCard(context.getString(R.string.utils_card_geolocation_error),
            android.R.drawable.ic_dialog_alert).also { geoLocationErrorNotification = it }

    private fun statusCard(text: String, iconRes: Int) = NotificationWithActionDTO().apply {
        message = text
        icon = iconRes
        cardColor = "#FFFFFF"
        secondCardColor = "#FFFFFF"
    }
}
