/*
 * Holds the expiration date as a string, two flags and productId.
 */
package kz.elnemex.android.common.response_models

data class SubscriptionStatusResponseItem (
        val activeExpirationDate: String,
        val isActive: Boolean,
        val isTrial: Boolean,
        val productId: String
)
