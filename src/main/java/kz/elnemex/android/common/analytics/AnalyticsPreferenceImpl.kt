/*
 * Stores the first-launch flag as a boolean in a private SharedPreferences file. The file is
 * reached through App.applicationContext().
 */
package kz.elnemex.android.common.analytics

import android.content.Context
import android.content.SharedPreferences

import kz.elnemex.android.App

class AnalyticsPreferenceImpl constructor(
    context: Context
) : AnalyticsPreference {

    companion object {

        private const val IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH"
    }

    private val analyticsPreferences: SharedPreferences =
        App.applicationContext().getSharedPreferences("ElneMexParentAnalyticsPreference", Context.MODE_PRIVATE)

    override fun isFirstLaunch(): Boolean {
        // The default is true, so a fresh install reports a first launch until
        // setFirstLaunch(false) is stored.
        return analyticsPreferences.getBoolean(IS_FIRST_LAUNCH, true)
    }

    override fun setFirstLaunch(isFirst: Boolean) {
        // apply() updates memory at once and writes to disk asynchronously.
        analyticsPreferences.edit().putBoolean(IS_FIRST_LAUNCH, isFirst).apply()
    }

}
