/*
 * Passes both party lookups straight to API and returns its Singles unchanged; unlike
 * KidRepositoryImpl it needs no Preference, since every call is given its inputs.
 */
package kz.evtedor.onlook.network.repository

import io.reactivex.Single
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.PartyDTO
import kz.elnemex.android.network.API

class PartyRepositoryImpl(val api: API) : PartyRepository {

    override fun getParty(partyId: String): Single<BaseResponse<PartyDTO>> =
        api.getParty(partyId)

    override fun getParties(): Single<BaseResponse<List<PartyDTO>>> {
        return api.getPartyList()
    }
}
