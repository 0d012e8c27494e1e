/*
 * Declares uploading a batch of coordinates in one request, with only a Unit response.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.CoordinateDTO

interface TrackingRepository {
    fun sendCoordinates(
        params: List<CoordinateDTO>
    ): Single<BaseResponse<Unit>>
}
