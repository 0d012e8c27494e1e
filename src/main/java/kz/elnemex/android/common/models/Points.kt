/*
 * Holds one recorded location sample with its time, duration, address, device and account, plus
 * two lists of place ids; as a data class it compares by value.
 */
package kz.elnemex.android.common.models

/**
 * placeIdList can be swapped for a new list, while both lists can also be changed in place.
 */
data class Points(
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val deviceId: String,
    val accountId: String,
    val duration: Long,
    val address: String,
    val city: String,
    val id: String,
    var placeIdList: MutableList<Long>,
    val placeId: MutableList<Int>,
)
