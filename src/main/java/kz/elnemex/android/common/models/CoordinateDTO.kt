/*
 * A fuller location record than ClientCoordinateDTO, pairing a fix with battery, speed and time.
 */
package kz.elnemex.android.common.models

data class CoordinateDTO(
    var battery: Int,
    var horizontalAccuracy: Float,
    var latitude: Double,
    var longitude: Double,
    var speed: Float,
    var timestamp: Long,
    var verticalAccuracy: Float
)
