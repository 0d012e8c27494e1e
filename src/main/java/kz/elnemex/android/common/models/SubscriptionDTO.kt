/*
 * Groups a package name, product id and purchase token into one read-only value.
 */
package kz.elnemex.android.common.models

data class SubscriptionDTO (
    val packageName: String,
    val productId: String,
    val purchaseToken: String
)
