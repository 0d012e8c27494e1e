/*
 * Immutable place-visit record holding a device, a from/to span, a timestamp and coordinates,
 * typed as a BaseTrailsDTO.
 */
package kz.elnemex.android.common.models

data class FromPlaceToTrailsDTO (
    val title: String,
    val icon: String,
    val address: String,
    val city: String,
    val deviceId: String,
    val timestamp: Long,
    val from: Long,
    val to: Long,
    val latitude: Double,
    val longitude: Double,
) : BaseTrailsDTO()
