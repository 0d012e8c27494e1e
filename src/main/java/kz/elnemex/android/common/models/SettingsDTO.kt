/*
 * Carries three notification switches that can be changed in place.
 */
package kz.elnemex.android.common.models

import java.io.Serializable

/**
 * Implements Serializable so whole settings objects can go through java.io serialization.
 */
data class SettingsDTO(
        var inPlaceNotify: Boolean,
        var outPlaceNotify: Boolean,
        var lowBatteryNotify: Boolean
) : Serializable
