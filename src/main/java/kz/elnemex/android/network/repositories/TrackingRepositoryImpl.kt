/*
 * Sends the whole coordinate list to API in a single call, and an empty list is forwarded too
 * because nothing here checks the size.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.CoordinateDTO
import kz.elnemex.android.network.API

class TrackingRepositoryImpl(val api: API) : TrackingRepository {
    override fun sendCoordinates(params: List<CoordinateDTO>): Single<BaseResponse<Unit>> {
        return api.sendCoordinates(params)
    }
}
