/*
 * Forwards trail requests to API.getTrailsInformation and keeps the party and member ids as given.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import java.util.HashMap

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.TrailsDTO
import kz.elnemex.android.network.API

class TrailsRepositoryImpl(val api: API) : TrailsRepository {
    override fun getKidTrailsInformation(
        partyId: String,
        memberId: String,
        query: HashMap<String, Any>
    ): Single<BaseResponse<List<TrailsDTO>>> {
        // Copies the query into a new HashMap so that API receives a map separate from the
        // caller's.
        return api.getTrailsInformation(partyId, memberId, HashMap(query))
    }
}
