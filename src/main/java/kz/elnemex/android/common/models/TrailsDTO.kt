/*
 * Bundles Points and Places lists with a type, map, device, account and a from–to range.
 */
package kz.elnemex.android.common.models

/**
 * Extends BaseTrailsDTO, and from and to stay mutable after construction.
 */
data class TrailsDTO(
        val points: MutableList<Points>,
        val type: String,
       var from: Long,
       var to: Long,
        val deviceId: String,
        val accountId: String,
        val map: String,
        val places: MutableList<Places>
):BaseTrailsDTO()
