/*
 * Forwards both subscription checks to API without adding party or device parameters.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.SubscriptionDTO
import kz.elnemex.android.common.response_models.SubscriptionStatusResponseItem
import kz.elnemex.android.network.API

class SubscriptionRepositoryImpl(val api: API) : SubscriptionRepository {
    override fun checkSubscribe(body: SubscriptionDTO): Single<BaseResponse<SubscriptionStatusResponseItem>> {
        return api.checkSubscribe(body)
    }

    override fun checkSubscribeStatus(): Single<BaseResponse<SubscriptionStatusResponseItem>> {
        // The API method is named checkSubscriptionStatus, not checkSubscribeStatus, which matters
        // when searching for the endpoint.
        return api.checkSubscriptionStatus()
    }
}
