/*
 * Forwards each KidRepository call to API and returns the resulting Single as is, with no mapping.
 * update and kickKid read parentDefaultPartyId from Preference on each call, while getKidList and
 * createKid use the party id the caller passes.
 */
package kz.evtedor.onlook.network.repository

import io.reactivex.Single
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.common.request_models.UpdateChildRequestItem
import kz.elnemex.android.common.response_models.CreateKidResponseItem
import kz.elnemex.android.network.API

class KidRepositoryImpl(val api: API, val preference: Preference) : KidRepository {

    /**
     * The member id in the request path comes from body.memberId, so the body must carry it as
     * well as the changed fields.
     */
    override fun update(body: UpdateChildRequestItem): Single<BaseResponse<Unit>> =
        api.updateChild(preference.parentDefaultPartyId, body.memberId, body)

    override fun getKidList(partyId: String): Single<BaseResponse<List<ChildDTO>>> {
        return api.getChildList(partyId = partyId)
    }

    override fun createKid(
        partyId: String,
        params: CreateKidResponseItem,
    ): Single<BaseResponse<Unit>> {
        return api.createChild(partyId = partyId, params = params)
    }

    override fun kickKid(kidId: String): Single<BaseResponse<Unit>> {
        return api.kickKid(preference.parentDefaultPartyId, kidId)
    }
}
