/*
 * Single-field immutable wrapper around one required token string.
 */
package kz.elnemex.android.common.response_models

data class TokenResponseItem (val token: String)
