/*
 * Declares two subscription checks, one that submits a SubscriptionDTO and one that takes no
 * input, and both yield a subscription status.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.SubscriptionDTO
import kz.elnemex.android.common.response_models.SubscriptionStatusResponseItem

interface SubscriptionRepository {
    fun checkSubscribe(body: SubscriptionDTO): Single<BaseResponse<SubscriptionStatusResponseItem>>
    fun checkSubscribeStatus(): Single<BaseResponse<SubscriptionStatusResponseItem>>
}
