/*
 * Declares geocoding by a string query map and fetching the map location of a history point by its
 * id, both as Rx Singles.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import java.util.HashMap

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.GeoCodeDTO
import kz.elnemex.android.common.models.MapLocationDTO

interface GeoCodeRepository {
    fun getGeoCode(params: HashMap<String, String>): Single<BaseResponse<GeoCodeDTO>>
    fun mapLocation(historyPointId: String): Single<BaseResponse<MapLocationDTO>>
}
