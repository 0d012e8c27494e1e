/*
 * Persists the Preference settings in one private SharedPreferences file. Primitives are stored
 * directly, while the coordinate list and the client configuration are kept as Gson JSON strings.
 * Most writers share one editor created at construction, but a few open a fresh one. Writes mix
 * commit, which writes synchronously, and apply, which updates memory at once and writes to disk
 * later.
 */
package kz.elnemex.android.common

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kz.elnemex.android.common.models.ClientConfigurationDTO
import kz.elnemex.android.common.models.CoordinateDTO

class PreferenceImpl(context: Context) : Preference {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("PreferencesImpl", Context.MODE_PRIVATE)
    /**
     * Editor changes stay pending until commit or apply. A put through this shared field is
     * therefore saved by the next commit or apply made through it, whichever method makes it.
     */
    private var editor: SharedPreferences.Editor = sharedPreferences.edit()
    private val gson = Gson()

    override fun isOnBoardingShown(): Boolean {
        return sharedPreferences.getBoolean(IS_ON_BOARDING_SHOWN, false)
    }

    override fun setIsOnBoardingShown() {
        editor.putBoolean(IS_ON_BOARDING_SHOWN, true)
        editor.commit()
    }

    /**
     * A missing key falls back to "", so callers get an empty token instead of null.
     */
    override var authToken: String
        get() = sharedPreferences.getString(EXTRA_TOKEN, "").toString()
        set(token) {
            editor.putString(EXTRA_TOKEN, token)
            editor.commit()
        }

    override var installUniqueId: String
        get() = sharedPreferences.getString(EXTRA_INSTALL_ID, "").toString()
        set(installId) {
            // This local editor shadows the shared field, so this write does not flush edits still
            // pending on the shared editor.
            val editor = sharedPreferences.edit()
            editor.putString(EXTRA_INSTALL_ID, installId)
            editor.apply()
        }

    override fun getClientConfiguration(): ClientConfigurationDTO? {
        // An empty string counts as "not stored" and gives null; otherwise the stored JSON is
        // parsed into a ClientConfigurationDTO.
        return if (sharedPreferences.getString(EXTRA_CLIENT_CONFIGURATION, "") != "") {
            gson.fromJson(
                sharedPreferences.getString(EXTRA_CLIENT_CONFIGURATION, ""),
                ClientConfigurationDTO::class.java
            )
        } else null
    }

    override fun setClientConfiguration(conf: ClientConfigurationDTO) {
        val editor = sharedPreferences.edit()
        editor.putString(EXTRA_CLIENT_CONFIGURATION, gson.toJson(conf))
        editor.apply()
    }

    override var clientCoordinatesList: ArrayList<CoordinateDTO>
        get() {
            // The TypeToken keeps the generic element type, so Gson builds CoordinateDTO elements.
            // When the key is missing, the null JSON string parses to null, and the getter returns
            // a new empty list.
            val params = gson.fromJson(
                sharedPreferences.getString(EXTRA_CLIENT_COORDINATES, null),
                object : TypeToken<ArrayList<CoordinateDTO>>() {}.type
            ) as ArrayList<CoordinateDTO>?
            return if (params != null) {
                params
            } else {
                ArrayList()
            }
        }
        set(params) {
            val jsonParams = gson.toJson(params)
            editor.putString(EXTRA_CLIENT_COORDINATES, jsonParams)
            editor.apply()
        }

    override fun cleanClientCoordinatesList() {
        // Read, clear and write back. The key keeps an empty JSON array rather than being removed,
        // so later reads still give an empty list.
        val list = clientCoordinatesList
        list.clear()
        clientCoordinatesList = list
    }

    /**
     * Written with apply, so isAuthorised sees the new value at once, even before it reaches disk.
     */
    override fun setAuthorized(value: Boolean) {
        editor.putBoolean(EXTRA_IS_AUTHORIZED, value)
        editor.apply()
    }

    override fun isAuthorised(): Boolean {
        return sharedPreferences.getBoolean(EXTRA_IS_AUTHORIZED, false)
    }

    override fun setGalleryPermission() {
        editor.putBoolean(GALLERY_PERMISSION, true)
        editor.commit()
    }

    /**
     * Maps the stored flag to one of two status strings from utils.Constants; a flag that was
     * never set gives EVENT_NOT_GRANTED.
     */
    override fun getGalleryPermission(): String {
        if (sharedPreferences.getBoolean(GALLERY_PERMISSION, false))
            return kz.elnemex.android.utils.Constants.EVENT_GRANTED
        return kz.elnemex.android.utils.Constants.EVENT_NOT_GRANTED
    }

    override fun setCameraPermission() {
        editor.putBoolean(CAMERA_PERMISSION, true)
        editor.commit()
    }

    override fun getCameraPermission(): String {
        if (sharedPreferences.getBoolean(CAMERA_PERMISSION, false))
            return kz.elnemex.android.utils.Constants.EVENT_GRANTED
        return kz.elnemex.android.utils.Constants.EVENT_NOT_GRANTED
    }

    override var parentDefaultPartyId: String
        get() = sharedPreferences.getString(PARENT_DEFAULT_PARTY_ID, "").toString()
        set(partyId) {
            editor.putString(PARENT_DEFAULT_PARTY_ID, partyId)
            editor.commit()
        }

    override fun isCreatePlaceSuggestionShown(): Boolean {
        return sharedPreferences.getBoolean(IS_CREATE_PLACE_SUGGESTION_SHOWN, false)
    }

    /**
     * Unlike the other one-way flags, this setter takes a value, so the flag can be cleared again.
     */
    override fun setIsCreatePlacesSuggestionShown(isShown: Boolean) {
        editor.putBoolean(IS_CREATE_PLACE_SUGGESTION_SHOWN, isShown)
        editor.commit()
    }

    override var appsflyerId: String
        get() = sharedPreferences.getString(EXTRA_APPSFLYER_ID, "").toString()
        set(appsflyerId) {
            editor.putString(EXTRA_APPSFLYER_ID, appsflyerId)
            editor.commit()
        }

    override var firebasePushToken: String
        get() = sharedPreferences.getString(FIREBASE_PUSH_TOKEN, "").toString()
        set(token) {
            editor.putString(FIREBASE_PUSH_TOKEN, token)
            editor.commit()
        }

    override fun setSubscriptionStatus(status: Boolean) {
        editor.putBoolean(SUBSCRIPTION_STATUS, status)
        editor.commit()
    }

    override fun isSubscriptionActive(): Boolean {
        return sharedPreferences.getBoolean(SUBSCRIPTION_STATUS, false)
    }

    override var accessPermissions: Set<String>
        get() = sharedPreferences.getStringSet(ACCESS_PERMISSIONS, emptySet()) ?: emptySet()
        set(permissions) {
            // The setter merges rather than replaces. With {"a"} stored, assigning {"b"} stores
            // {"a","b"}. Assigning can never remove an entry; only cleanAccessPermissions empties
            // the set. A new set is stored, not the instance getStringSet returned.
            val permissionList = accessPermissions.toMutableList()
            permissionList.addAll(permissions)

            editor.putStringSet(ACCESS_PERMISSIONS, permissionList.toSet())
            editor.commit()
        }

    override fun cleanAccessPermissions() {
        editor.putStringSet(ACCESS_PERMISSIONS, emptySet())
        editor.commit()
    }

    /**
     * Key names inside the SharedPreferences file; renaming one leaves values saved under the old
     * key unreadable.
     */
    companion object {
        private const val EXTRA_TOKEN: String = "EXTRA_TOKEN"
        private const val EXTRA_INSTALL_ID: String = "EXTRA_INSTALL_ID"
        private const val EXTRA_IS_AUTHORIZED: String = "EXTRA_IS_AUTHORIZED"
        private const val EXTRA_CLIENT_COORDINATES: String = "EXTRA_CLIENT_COORDINATES"
        private const val EXTRA_CLIENT_CONFIGURATION: String = "EXTRA_CLIENT_CONFIGURATION"
        private const val EXTRA_APPSFLYER_ID: String = "EXTRA_APPSFLYER_ID"
        private const val IS_ON_BOARDING_SHOWN = "IS_ON_BOARDING_SHOWN"
        private const val GALLERY_PERMISSION = "GALLERY_PERMISSION"
        private const val CAMERA_PERMISSION = "CAMERA_PERMISSION"
        private const val PARENT_DEFAULT_PARTY_ID = "PARENT_DEFAULT_PARTY_ID"
        private const val IS_CREATE_PLACE_SUGGESTION_SHOWN = "IS_CREATE_PLACE_SUGGESTION_SHOWN"
        private const val SUBSCRIPTION_STATUS = "SUBSCRIPTION_STATUS"
        private const val FIREBASE_PUSH_TOKEN = "FIREBASE_PUSH_TOKEN"
        private const val ACCESS_PERMISSIONS = "ACCESS_PERMISSIONS"
    }
}
