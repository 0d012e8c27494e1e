/*
 * Passes geocoding and history-point location lookups straight to API without changing them.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import java.util.HashMap

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.GeoCodeDTO
import kz.elnemex.android.common.models.MapLocationDTO
import kz.elnemex.android.network.API

class GeoCodeRepositoryImpl(val api: API) : GeoCodeRepository {

    /**
     * Unlike TrailsRepositoryImpl, this does not copy the map, so API receives the caller's own
     * map object.
     */
    override fun getGeoCode(params: HashMap<String, String>): Single<BaseResponse<GeoCodeDTO>> {
        return api.getGeoCode(params)
    }

    override fun mapLocation(historyPointId: String): Single<BaseResponse<MapLocationDTO>> {
        return api.mapLocation(historyPointId)
    }
}
