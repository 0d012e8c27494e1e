/*
 * Immutable pair of a login and its type, both plain strings.
 */
package kz.elnemex.android.common.models

data class CreateAccountItemDTO(
    val login: String,
    val type: String
)
