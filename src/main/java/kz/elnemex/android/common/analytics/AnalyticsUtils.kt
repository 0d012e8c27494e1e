/*
 * Builds JSONObject user-property payloads for analytics. One method sets the default properties,
 * with cohort fields and permissions marked "unknown". Another sets the party and child counts.
 * The per-permission methods each return a one-key object that overrides a single permission value
 * with "granted" or "not_granted". In each method a JSONException is caught silently, so callers
 * get whatever keys were put before the failure.
 */
package kz.elnemex.android.common.analytics

import kz.elnemex.android.common.models.ChildDTO

import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject

object AnalyticsUtils {

    /**
     * This is created once, when the object initialises, so the cohort fields show that moment
     * rather than each call's time.
     */
    private val dt = DateTime()

    fun getDefaultUserProperties() : JSONObject {
        val userProperties = JSONObject()
        try {
            userProperties.put("app_name", "parent_android")
            // Day 1–366, ISO week of the week-year, and month 1–12 come from the same stored
            // instant.
            userProperties.put("cohort_day", dt.dayOfYear)
            userProperties.put("cohort_week", dt.weekOfWeekyear)
            userProperties.put("cohort_month", dt.monthOfYear)
            // The three permissions start as "unknown" until the matching per-permission method is
            // called.
            userProperties.put("geolocation_permission", "unknown")
            userProperties.put("camera_permission", "unknown")
            userProperties.put("camera_roll_permission", "unknown")
        } catch (e: JSONException) {

        }
        return userProperties
    }

    /**
     * The counts depend only on exact, case-sensitive status strings. For the statuses Active,
     * Pending, Active and any other value, active_child_count is 2 and pending_child_count is 1.
     * An empty list gives 0 for both.
     */
    fun getPartyAndChildUserProperties(partyId: String, childList: List<ChildDTO>): JSONObject {
        val partyUserProperties = JSONObject()
        try {
            var activeCount = 0
            var pendingCount = 0
            for (child in childList) {
                if (child.status == "Active") {
                    activeCount += 1
                }
                if (child.status == "Pending") {
                    pendingCount += 1
                }
            }
            partyUserProperties.put("party_id", partyId)
            partyUserProperties.put("pending_child_count", pendingCount)
            partyUserProperties.put("active_child_count", activeCount)
        } catch (e: JSONException) {

        }
        return partyUserProperties
    }

    /**
     * The result holds only this key, so it is meant for updating a single property.
     */
    fun geolocationPermissionProperties(isGranted: Boolean) : JSONObject {
        val userProperties = JSONObject()
        try {
            userProperties.put("geolocation_permission", if (isGranted) "granted" else "not_granted")
        } catch (e: JSONException) {

        }
        return userProperties
    }

    fun cameraPermissionProperties(isGranted: Boolean) : JSONObject {
        val userProperties = JSONObject()
        try {
            userProperties.put("camera_permission", if (isGranted) "granted" else "not_granted")
        } catch (e: JSONException) {

        }
        return userProperties
    }

    fun cameraRollPermissionProperties(isGranted: Boolean) : JSONObject {
        val userProperties = JSONObject()
        try {
            userProperties.put("camera_roll_permission", if (isGranted) "granted" else "not_granted")
        } catch (e: JSONException) {

        }
        return userProperties
    }
}
