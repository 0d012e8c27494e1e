/*
 * Serializable place record with defaults for every field, so it can be built empty and filled in
 * later; only partyId is read-only.
 */
package kz.elnemex.android.common.models

import java.io.Serializable

data class PlaceItemDTO(
    var id: String = "",
    var icon: String = "",
    var address: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    val partyId: String = "",
    var radius: Int = 0,
    var title: String = "",
    var isCreate: Boolean = false
): Serializable
