/*
 * Declares loading the trail records for one member of a party, filtered by an open-ended query
 * map.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import java.util.HashMap

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.TrailsDTO

interface TrailsRepository {
    fun getKidTrailsInformation(
        partyId: String,
        memberId: String,
        query: HashMap<String, Any>
    ): Single<BaseResponse<List<TrailsDTO>>>
}
