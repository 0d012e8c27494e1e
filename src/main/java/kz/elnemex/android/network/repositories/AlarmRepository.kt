/*
 * Declares alarm operations for a given child id, reading an alarm and creating one, plus fetching
 * the notification list, all as Rx Singles.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.NotificationDTO
import kz.elnemex.android.common.response_models.HighSignalResponseItem

interface AlarmRepository {
    fun getAlarm(childId: String): Single<BaseResponse<HighSignalResponseItem>>
    fun createAlarm(childId: String): Single<BaseResponse<Unit>>
    fun getNotifications(): Single<BaseResponse<List<NotificationDTO>>>
}
