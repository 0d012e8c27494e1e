/*
 * Implements the alarm operations over API and scopes every request to the parent party id read
 * from Preference. Callers therefore pass only the child id, or nothing for notifications.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.models.NotificationDTO
import kz.elnemex.android.common.request_models.AlarmRequestItem
import kz.elnemex.android.common.response_models.HighSignalResponseItem
import kz.elnemex.android.network.API

class AlarmRepositoryImpl(
    val api: API,
    val preference: Preference
) : AlarmRepository {
    override fun getAlarm(childId: String): Single<BaseResponse<HighSignalResponseItem>> {
        return api.getAlarm(preference.parentDefaultPartyId, childId)
    }

    override fun createAlarm(childId: String): Single<BaseResponse<Unit>> {
        // The parent party id and child id are sent both as path arguments and inside the
        // AlarmRequestItem body.
        val item = AlarmRequestItem(preference.parentDefaultPartyId, childId)
        return api.createAlarm(preference.parentDefaultPartyId, childId, item)
    }

    override fun getNotifications(): Single<BaseResponse<List<NotificationDTO>>> {
        return api.getNotifications(preference.parentDefaultPartyId)
    }
}
