/*
 * Holds one place's editable fields, all as strings, and implements Serializable so a whole
 * instance can be serialized as one object.
 */
package kz.elnemex.android.common.response_models

import java.io.Serializable

data class UpdatePlaceItem(
        var icon: String, var address: String,
        var latitude: String, var longitude: String, var partyId: String,
        var radius: String, var title: String, var placeId: String
): Serializable
