/*
 * Immutable pair of flags, isNeedUpdate and isUpdateExists, with no defaults.
 */
package kz.elnemex.android.common.response_models

data class ClientVersionResponseItem (
    val isNeedUpdate: Boolean,
    val isUpdateExists: Boolean
)
