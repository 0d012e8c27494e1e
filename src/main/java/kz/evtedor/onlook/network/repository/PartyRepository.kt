/*
 * Declares read-only party lookups, either all parties or one by id, each as a single network
 * result.
 */
package kz.evtedor.onlook.network.repository

import io.reactivex.Single
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.PartyDTO

interface PartyRepository {

    fun getParties(): Single<BaseResponse<List<PartyDTO>>>

    fun getParty(partyId: String): Single<BaseResponse<PartyDTO>>
}
