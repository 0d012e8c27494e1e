/*
 * Declares list, create, delete and update operations on places. Each one is scoped by a parent
 * party id the caller supplies, not one read from Preference, and a single place is identified by
 * placeId.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.common.response_models.CreatePlaceItem
import kz.elnemex.android.common.response_models.UpdatePlaceItem

interface PlaceRepository {
    fun getPlaces(parentDefaultPartyId: String): Single<BaseResponse<List<PlaceItemDTO>>>
    fun createPlace(
        parentDefaultPartyId: String,
        params: CreatePlaceItem
    ): Single<BaseResponse<Unit>>

    fun deletePlace(
        parentDefaultPartyId: String,
        placeId: String
    ): Single<BaseResponse<Unit>>

    fun updatePlace(
        parentDefaultPartyId: String,
        placeId: String,
        body: UpdatePlaceItem
    ): Single<BaseResponse<Unit>>
}
