/*
 * Serializable location record that stores every field as a string, including the coordinates and
 * the timestamp.
 */
package kz.elnemex.android.common.models

import java.io.Serializable

data class MapLocationDTO(
    val id: String,
    val language: String,
    val address: String,
    val city: String,
    val country: String,
    val timestamp: String,
    val latitude: String,
    val longitude: String,
) : Serializable
