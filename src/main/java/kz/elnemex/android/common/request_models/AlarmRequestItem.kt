/*
 * Immutable holder pairing a partyId with a childId, both strings.
 */
package kz.elnemex.android.common.request_models

data class AlarmRequestItem (
    val partyId: String,
    val childId: String
)
