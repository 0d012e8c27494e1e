/*
 * Serializable wrapper holding one address string; equality compares only that string.
 */
package kz.elnemex.android.common.models

import java.io.Serializable

data class GeoCodeDTO(
    val address: String
) : Serializable
