/*
 * Latitude and longitude default to null and may be omitted; all other fields are required.
 */
package kz.elnemex.android.common.response_models

data class CreatePlaceItem (
    val title: String,
    val latitude: String ?= null,
    val longitude: String ?= null,
    val radius: Int,
    val address: String,
    val partyId: String,
    val icon: String
)
