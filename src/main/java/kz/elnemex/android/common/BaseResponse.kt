/*
 * Wraps a reply's code, message and payload; only code 0 succeeds.
 */
package kz.elnemex.android.common

data class BaseResponse<out T>(
    val code: Int,
    val message: String,
    val data: T
) {
    val isResponseSuccessful: Boolean
        get() = code == 0
}
