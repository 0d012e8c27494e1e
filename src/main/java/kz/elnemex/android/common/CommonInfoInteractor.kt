/*
 * Collects device, install and app identifiers and turns them into request parameter maps or a
 * TokenParams object. Each builder calls the small getters again, so values such as the device ID,
 * locale and time zone reflect the moment of the call. Preference supplies the push token and
 * AppsFlyer ID written elsewhere, and keeps the install ID that this class creates when first
 * needed. The version and package name are fixed literals, not read from the installed package.
 */
package kz.elnemex.android.common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import kz.elnemex.android.network.TokenParams
import java.lang.reflect.Method
import java.util.HashMap
import java.util.TimeZone
import java.util.UUID

class CommonInfoInteractor(
    private val context: Context,
    private val preferences: Preference
) {

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        // Returns the secure-settings ANDROID_ID as read, with no caching between calls.
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        deviceId.substring(0, deviceId.length - 1)
        return deviceId
    }

    private fun getDeviceModel(): String = Build.MODEL

    private fun getPlatform(): String = "Android"

    private fun getOSVersion(): String = Build.VERSION.RELEASE

    private fun getApplicationVersion(): String = "1.2.0"

    private fun getApplicationPackageName(): String = "com.family.safe.kids.tracker.gps.phone.locator.android.parent"

    /**
     * Gives the language code of the first configured locale, using the locale list on API 24 and
     * above; any exception yields an empty string.
     */
    fun getLocale(): String {
        return try {
            val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.resources.configuration.locales.get(0)
            else context.resources.configuration.locale
            locale.language
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Creates the install ID lazily: a stored value that is empty or only whitespace is replaced
     * by a random UUID, which is saved so later calls return that same value.
     */
    private fun getUniqueInstallId(): String {
        val storedId = preferences.installUniqueId
        return if (storedId.trim() == "") {
            UUID.randomUUID().toString().also {
                preferences.installUniqueId = it
            }
        } else {
            storedId
        }
    }

    private fun getIdfa(): String = ""

    fun getTimeZone(): String = TimeZone.getDefault().id

    fun getPushToken(): String = preferences.firebasePushToken

    fun getAppsflyerId(): String = preferences.appsflyerId

    fun getOneSignalPushToken(): String = ""

    /**
     * Sends the version under the key version, whereas getClientConfigurationParams uses
     * applicationVersion for the same value.
     */
    fun getClientVersionParams(): HashMap<String, String> = hashMapOf<String, String>().apply {
        put("udid", getDeviceId())
        put("version", getApplicationVersion())
        put("applicationPackageName", getApplicationPackageName())
    }

    fun getClientConfigurationParams(): HashMap<String, String> = hashMapOf<String, String>().apply {
        put("udid", getDeviceId())
        put("applicationPackageName", getApplicationPackageName())
        put("applicationVersion", getApplicationVersion())
    }

    /**
     * Each call recomputes every field, and it may create and persist the install ID if none is
     * stored yet.
     */
    fun getCreateTokenParams(): HashMap<String, String> = hashMapOf<String, String>().apply {
        put("udid", getDeviceId())
        put("model", getDeviceModel())
        put("platform", getPlatform())
        put("osVersion", getOSVersion())
        put("idfa", getIdfa())
        put("installId", getUniqueInstallId())
        put("locale", getLocale())
        put("applicationPackageName", getApplicationPackageName())
        put("applicationVersion", getApplicationVersion())
        put("timeZone", getTimeZone())
    }

    /**
     * model joins brand and model with one space. idfa and the external token fields are always
     * empty strings.
     */
    fun getTokenParams(): TokenParams {
        return TokenParams(
            udid = getDeviceId(),
            pushToken = getPushToken(),
            model = "${Build.BRAND} ${Build.MODEL}",
            platform = getPlatform(),
            osVersion = getOSVersion(),
            idfa = getIdfa(),
            locale = getLocale(),
            applicationPackageName = getApplicationPackageName(),
            applicationVersion = getApplicationVersion(),
            externalToken = "",
            externalType = "",
            installId = getUniqueInstallId(),
            appsflyerId = getAppsflyerId(),
            oneSignalPushToken = getOneSignalPushToken()
        )
    }

    /**
     * method is always the literal link, and partyCode is passed through unchecked.
     */
    fun getJoinPartyParams(partyCode: String): HashMap<String, String> = hashMapOf<String, String>().apply {
        put("partyCode", partyCode)
        put("method", "link")
    }

    fun getCheckSubscribeParams(productId: String, purchaseToken: String): HashMap<String, String> = hashMapOf<String, String>().apply {
        put("packageName", getApplicationPackageName())
        put("productId", productId)
        put("purchaseToken", purchaseToken)
    }

    /**
     * Tries sources in order and takes the first two-letter result, lowercased: the SIM country,
     * then the CDMA home operator or the network country, then the first locale's country, else an
     * empty string. For example, an empty SIM value fails the length check, and a network value of
     * KZ returns kz.
     */
    fun getCountryCode(): String {

        var countryCode: String? = null

        val manager: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Telephony Manager get sim country Iso
        if (manager != null) {
            countryCode = manager.simCountryIso

            if (countryCode != null && countryCode.length == 2) {
                return countryCode.toLowerCase()
            }

            // CDMA phones use the home operator from system properties, and other phones use the
            // network country.
            countryCode = if (manager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                getCDMACountryIso()
            } else {
                manager.networkCountryIso
            }
            if (countryCode != null && countryCode.length == 2) {
                return countryCode.toLowerCase()
            }

        }

        // else try get locale

        countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0).country
        } else {
            context.resources.configuration.locale.country
        }

        if (countryCode != null && countryCode.length == 2) {
            return countryCode.toLowerCase()
        }

        // If all else failed
        return ""
    }

    /**
     * Reads a system property by reflection on the hidden SystemProperties class, parses its first
     * three digits and maps them through the table, so 310123 gives 310 and then US. Unlisted
     * codes give null, and any failure, such as a missing class, a value shorter than three
     * characters or non-digits, is swallowed and also gives null.
     */
    @SuppressLint("PrivateApi")
    private fun getCDMACountryIso(): String? {
        try { // Try to get country code from SystemProperties private class
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get: Method = systemProperties.getMethod("get", *arrayOf<Class<*>>(String::class.java))

            // Get operator MCC/MNC
            val homeOperator = get.invoke(systemProperties, "ro.cdma.home.operator.numeric") as String
            val mcc = Integer.parseInt(homeOperator.substring(0, 3))
            return when (mcc) {
                330 -> "PR"
                310, 311, 312, 316 -> "US"
                460 -> "CN"
                455 -> "MO"
                450 -> "KR"
                414 -> "MM"
                619 -> "SL"
                283 -> "AM"
                262 -> "DE"
                434 -> "UZ"
                255 -> "UA"
                204 -> "NL"
                232 -> "AT"
                634 -> "SD"
                247 -> "LV"
                else -> null
            }
        } catch (e: Exception) {
        }

        return null
    }
}
