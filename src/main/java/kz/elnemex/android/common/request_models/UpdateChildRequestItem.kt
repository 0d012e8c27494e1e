/*
 * Immutable holder of memberId, name and photo, all required strings.
 */
package kz.elnemex.android.common.request_models

data class UpdateChildRequestItem (
    val memberId: String,
    val name: String,
    val photo: String
)
