/*
 * Mutable position fix; data class equality and copy use all three fields.
 */
package kz.elnemex.android.common.models

data class ClientCoordinateDTO(
    var latitude: Double,
    var longitude: Double,
    var accuracy: Float
)
