/*
 * Open, mutable holder for a trail segment's start and end addresses, timestamps, durations,
 * intervals, icons and point strings. Its numeric fields default to zero.
 */
package kz.elnemex.android.common.models

open class BaseTrailsDTO {

    var fromAddress: String? = null
    var fromTimestamp: Long = 0
    var toAddress: String? = null
    var toTimestamp: Long = 0

    var fromDuration: Long = 0
    var toDuration: Long = 0
    var fromInterval: Long = 0
    var toInterval: Long = 0

    var fromIcon: String? = null
    var toIcon: String? = null
    var iconIndex: Int = 0
    var isPlace: Boolean = false

    var pointsForFullDay: String? = null
    var pointsForMap: String? = null
}
