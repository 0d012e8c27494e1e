/*
 * Keeps in one place the header names, path placeholder names, query and body keys, and fixed
 * values used against the service. They are declared const val because Kotlin annotation arguments
 * such as @Path must be compile-time constants.
 */
package kz.elnemex.android.network

object ApiParams {

    const val HEADER_AUTH = "Authorization"
    const val HEADER_SIGNATURE = "Signature"

    /**
     * Each PARAM_*_ID used in API must equal the brace name in the endpoint URL; for example,
     * partyId fills {partyId}.
     */
    const val PARAM_PARTY_ID = "partyId"
    const val PARAM_MEMBER_ID = "memberId"
    const val PARAM_CHILD_ID = "childId"

    const val PARAM_TITLE = "title"
    const val PARAM_ICON = "icon"
    const val PARAM_PLACE_ID = "placeId"
    const val PARAM_HISTORY_POINT_ID = "historyPointId"


    /**
     * Holds the same text as PARAM_PLACE_ID, so either name produces the key placeId.
     */
    const val PARAM_ID = "placeId"

    const val PARAM_ADDRESS = "address"
    const val PARAM_RADIUS = "radius"
    const val PARAM_LATITUDE = "latitude"
    const val PARAM_LONGITUDE = "longitude"

    const val PARAM_FROM = "from"
    const val PARAM_TO = "to"
    const val PARAM_LOCALE = "locale"
    const val PARAM_LIMIT = "limit"

    const val PARAM_DEVICE_ID = "deviceId"
    const val PARAM_IDFA = "idfa"
    const val PARAM_UDID = "udid"
    const val PACKAGE_NAME = "packageName"
    const val PARAM_UNIQUE_INSTALL_ID = "installId"
    const val PARAM_APPSFLYER_ID = "appsflyerId"
    const val PARAM_LANGUAGE = "language"
    const val PARAM_OS_VERSION = "osVersion"
    const val PARAM_MODEL = "model"
    const val PARAM_TIME_ZONE = "timeZone"
    const val PARAM_APPLICATION_PACKAGE_NAME = "applicationPackageName"
    const val PARAM_APPLICATION_VERSION = "applicationVersion"

    const val PARAM_PLATFORM = "platform"
    const val PARAM_VERSION = "version"

    const val PARAM_PARTY_CODE = "partyCode"

    const val PARAM_INVITE_CODE = "code"

    const val PARAM_METHOD = "method"
    const val PARAM_PURCHASE_TOKEN = "purchaseToken"
    const val PARAM_PRODUCT_ID = "productId"
    const val PARAM_PACKAGE_NAME = "packageName"


    /**
     * These repeat the values of PARAM_PRODUCT_ID and PARAM_PURCHASE_TOKEN.
     */
    const val PRODUCT_ID = "productId"
    const val PURCHASE_TOKEN = "purchaseToken"

    const val VALUE_PARAM_IN = "In"
    const val VALUE_PARAM_OUT = "Out"
}
