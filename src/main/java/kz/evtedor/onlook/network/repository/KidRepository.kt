/*
 * Declares the child operations as RxJava Singles of BaseResponse, so each call yields one result
 * or one error.
 */
package kz.evtedor.onlook.network.repository

import io.reactivex.Single
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.common.request_models.UpdateChildRequestItem
import kz.elnemex.android.common.response_models.CreateKidResponseItem

interface KidRepository {

    /**
     * Takes no party id; the implementation sends the request to the stored default party.
     */
    fun update(body: UpdateChildRequestItem): Single<BaseResponse<Unit>>

    fun getKidList(partyId: String): Single<BaseResponse<List<ChildDTO>>>

    fun createKid(partyId: String, params: CreateKidResponseItem): Single<BaseResponse<Unit>>

    fun kickKid(kidId: String): Single<BaseResponse<Unit>>
}
