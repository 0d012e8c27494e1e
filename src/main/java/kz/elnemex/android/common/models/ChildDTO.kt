/*
 * Serializable child record, immutable except for its two card colours. Its status values "Active"
 * and "Pending" are counted by AnalyticsUtils.
 */
package kz.elnemex.android.common.models

import java.io.Serializable

data class ChildDTO constructor(
    val id: String,
    val photo: String,
    val name: String,
    val status: String,
    val historyPointId: String?,
    val code: String,
    val latitude: Double?,
    val longitude: Double?,
    val address: String?,
    val country: String,
    val city: String?,
    val timestamp: Long?,
    val battery: Int,
    var cardColor: String,
    var secondaryCardColor: String

    ) : Serializable
