/*
 * Contract for reading and storing whether this is the app's first launch.
 */
package kz.elnemex.android.common.analytics

interface AnalyticsPreference {


    fun isFirstLaunch(): Boolean

    fun setFirstLaunch(isFirst: Boolean)

}
