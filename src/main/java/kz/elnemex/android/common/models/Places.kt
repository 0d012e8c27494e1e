/*
 * Immutable place values with no id, party or icon, and not Serializable.
 */
package kz.elnemex.android.common.models

data class Places (
    val latitude: Double,
    val longitude: Double,
    val address: String,
    val radius: Int,
    val title: String
)
