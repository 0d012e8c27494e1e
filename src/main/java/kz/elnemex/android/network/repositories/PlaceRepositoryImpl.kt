/*
 * Forwards each place operation to the matching API call with its arguments unchanged, and the
 * parent party id comes from the caller on every method.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.common.response_models.CreatePlaceItem
import kz.elnemex.android.common.response_models.UpdatePlaceItem
import kz.elnemex.android.network.API

class PlaceRepositoryImpl(val api: API) : PlaceRepository {
    override fun getPlaces(parentDefaultPartyId: String): Single<BaseResponse<List<PlaceItemDTO>>> {
        return api.getPlaces(parentDefaultPartyId)
    }

    /**
     * Create returns only a Unit response, so a caller that needs the new place's data has to
     * reload the list with getPlaces.
     */
    override fun createPlace(parentDefaultPartyId: String, params: CreatePlaceItem): Single<BaseResponse<Unit>> {
        return api.createPlace(parentDefaultPartyId, params)
    }

    override fun deletePlace(
        parentDefaultPartyId: String,
        placeId: String
    ): Single<BaseResponse<Unit>> {
        // Delete and update both address a place by the parent party id together with the placeId.
        return api.deletePlace(parentDefaultPartyId, placeId)
    }

    override fun updatePlace(
        parentDefaultPartyId: String,
        placeId: String,
        body: UpdatePlaceItem
    ): Single<BaseResponse<Unit>> {
        return api.updatePlace(parentDefaultPartyId, placeId, body)
    }

}
