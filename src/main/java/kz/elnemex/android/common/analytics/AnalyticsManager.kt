/*
 * Sends each app event to two analytics services at once, AppsFlyer through trackEvent and
 * Amplitude through logEvent, and some methods also set Amplitude user properties built by
 * AnalyticsUtils. Methods that carry data build the same payload twice from the same values, once
 * as a JSONObject for Amplitude and once as a HashMap for AppsFlyer, so both services see the same
 * keys and values. The only mutable state is the first-launch flag kept by
 * AnalyticsPreferenceImpl. launchFirstTime reads and clears that flag, and sessionStart calls it
 * before logging its own event. The string constants serve as event names, payload keys and fixed
 * answer values.
 */
package kz.elnemex.android.common.analytics

import android.annotation.SuppressLint
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import kz.elnemex.android.App
import kz.elnemex.android.common.models.ChildDTO
import org.json.JSONObject

/**
 * The lint suppression is needed because this singleton keeps a Context in a field for as long as
 * the process lives.
 */
@SuppressLint("StaticFieldLeak")
object AnalyticsManager {

    /**
     * This is read once, when the object is first accessed, so App.applicationContext() must
     * already return a usable context at that point. It is passed to every AppsFlyer trackEvent
     * call below.
     */
    private val context = App.applicationContext()

    /**
     * This holds the first-launch flag that launchFirstTime checks and then turns off. It gets its
     * context from a separate App.applicationContext() call rather than reusing the field above.
     */
    private val analyticsPreference = AnalyticsPreferenceImpl(App.applicationContext())

    // Constants
    // APP NAME
    const val APP_NAME_AMPLITUDE = "parent_android"
    /**
     * This string contains a space, and subscriptionStatus uses it both as the event name and as
     * the key of its only payload entry.
     */
    const val SUBSCRIPTION_STATUS = "subscription status"
    const val PARTY_ID = "party_id"
    const val COHORT_DAY = "cohort_day"
    const val COHORT_WEEK = "cohort_week"
    const val COHORT_MONTH = "cohort_month"
    const val APP_NAME = "app_name"
    // App Analytics Keys
    const val ANSWER = "answer"
    /**
     * The key strings below are sent to both services exactly as written. Renaming one starts a
     * new property in each dashboard instead of continuing the old one.
     */
    const val PARAMETERS = "parameters"
    const val TYPE = "type"
    const val DESCRIPTION = "description"
    const val NAME = "name"
    const val RADIUS = "radius"
    const val PRICE = "price"
    const val CURRENCY = "currency"
    const val FROM = "from"
    /**
     * Only addKidCardButtonPressed uses this key, and its value is yes or no rather than the photo
     * itself.
     */
    const val FOTO = "foto"
    const val ROUTES = "routes"
    const val PLACES = "places"
    const val SETTINGS = "settings"
    const val SUBSCRIPTION = "subscription"

    // Camera
    const val CAMERA_PERMISSION = "camera_permission"
    // Geolocation
    const val GEOLOCATION_PERMISSION = "geolocation_permission"
    // Camera Roll
    const val CAMERA_ROLL_PERMISSION = "camera_roll_permission"
    /**
     * These are fixed answer values. Each boolean parameter in the methods below is mapped to one
     * of these pairs before it is sent.
     */
    const val UNKNOWN = "unknown"
    const val ON = "on"
    const val OFF = "off"
    const val YES = "yes"
    const val NO = "no"
    const val GRANTED = "granted"
    const val NOT_GRANTED = "not_granted"
    // Success - fail
    const val SUCCESS = "success"
    const val FAILED = "failed"
    // Active + pending
    const val ACTIVE_CHILD_COUNT = "active_child_count"
    const val PENDING_CHILD_COUNT = "pending_child_count"
    // FREE - TRIAL
    const val FREE = "free"
    const val TRIAL = "trial"
    // Events
    const val LAUNCH_FIRST_TIME = "launch_first_time"
    const val SESSION_START = "session_start"
    const val ERROR = "error"
    const val PRODUCTS_NOT_LOADED = "products_not_loaded"
    const val AF_START_TRIAL = "af_start_trial"
    const val AF_SUBSCRIBE = "af_subscribe"
    const val SUBSCRIPTION_CANCEL = "subscription_cancel"
    const val SUBSCRIPTION_SCREEN_SHOWN = "subscription_screen_shown"
    const val SUBSCRIPTION_SCREEN_CLOSED = "subscription_screen_closed"
    const val SUBSCRIPTION_SCREEN_BUY_BUTTON_PRESSED = "subscription_screen_buy_button_pressed"
    /**
     * The constant name is spelled "cancelled", but the string actually sent uses "canceled".
     */
    const val SUBSCRIPTION_CANCELLED_AFTER_PRESSING_BUY_BUTTON = "subscription_canceled_after_pressing_buy_button"
    const val GEOLOCATION_POPUP_SHOWN = "geolocation_popup_shown"
    const val GEOLOCATION_POPUP_PRESSED = "geolocation_popup_pressed"
    const val CAMERA_POPUP_SHOWN = "camera_popup_shown"
    const val CAMERA_POPUP_PRESSED = "camera_popup_pressed"
    const val CAMERA_ROLL_POPUP_SHOWN = "camera_roll_popup_shown"
    const val CAMERA_ROLL_POPUP_PRESSED = "camera_roll_popup_pressed"
    const val ADD_KID_BUTTON_PRESSED = "add_kid_button_pressed"
    const val ADD_KID_CARD_SHOWN = "add_kid_card_shown"
    const val ADD_KID_CARD_BUTTON_PRESSED = "add_kid_card_button_pressed"
    const val CODE_GENERATED_KID = "code_generated_kid"
    const val INVITE_CODE_CARD_SHOWN = "invite_code_card_shown"
    const val INVITE_CODE_CARD_CLOSED = "invite_code_card_closed"
    const val SHARE_CODE_BUTTON_PRESSED = "share_code_button_pressed"
    const val PLACE_POPUP_TUTORIAL_SHOWN = "place_popup_tutorial_shown"
    const val PLACE_POPUP_TUTORIAL_CLOSED = "place_popup_tutorial_closed"
    const val COORDINATES_COPIED = "coordinates_copied"
    const val ROUTE_BUTTON_PRESSED = "route_button_pressed"
    const val ROUTES_SCREEN_SHOWN = "routes_screen_shown"
    const val PLACE_SCREEN_SHOWN = "place_screen_shown"
    const val ADD_PLACE_BUTTON_PRESSED = "add_place_button_pressed"
    const val PLACE_CREATED_BUTTON_PRESSED = "place_created_button_pressed"
    const val PLACE_EDIT_BUTTON_PRESSED = "place_edit_button_pressed"
    const val DELETE_PLACE = "delete_place"
    const val PLACE_IN_PUSH_SETTINGS = "place_in_push_settings"
    const val PLACE_OUT_PUSH_SETTINGS = "place_out_push_settings"
    const val LOW_BATTERY_PUSH_SETTINGS = "low_battery_push_settings"
    const val CREATE = "create"
    const val SKIP = "skip"
    const val TUTORIAL = "tutorial"
    const val PRIVACY_PRESSED = "privacy_pressed"
    const val TERMS_PRESSED = "terms_pressed"
    const val SUPPORT_PRESSED = "support_pressed"
    const val FIRST_INTRO_SCREEN_SHOWN = "first_intro_screen_shown"
    const val SECOND_INTRO_SCREEN_SHOWN = "second_intro_screen_shown"
    const val THIRD_INTRO_SCREEN_SHOWN = "third_intro_screen_shown"
    const val ONBOARDING_PASSED = "onboarding_passed"
    // Events - End


    // Appsflyer + Amplitude Events
    // Start
    fun launchFirstTime() {
        // The flag is turned off only after both events and the user properties have been sent. If
        // an SDK call throws first, the flag stays set and the whole block runs again on the next
        // call.
        if (analyticsPreference.isFirstLaunch()) {
            // Passing null means AppsFlyer receives this event with no event values attached.
            AppsFlyerLib.getInstance().trackEvent(context, LAUNCH_FIRST_TIME, null)
            // The default user properties are set right after the first-launch event, so they are
            // applied once per install, based on the flag's lifetime.
            Amplitude.getInstance().logEvent(LAUNCH_FIRST_TIME)
            // Amplitude User Props
            Amplitude.getInstance().setUserProperties(AnalyticsUtils.getDefaultUserProperties())
            // Disable flag
            analyticsPreference.setFirstLaunch(false)
        }
    }

    // Amplitude User properties
    fun trackPartyAndChildUserProperties(partyId: String, childList: List<ChildDTO>) {
        // This sends no event and nothing to AppsFlyer. It only updates Amplitude user properties,
        // and their content comes entirely from AnalyticsUtils.
        Amplitude.getInstance().setUserProperties(AnalyticsUtils.getPartyAndChildUserProperties(partyId, childList))
    }

    fun sessionStart() {
        // This runs before session_start. On the first run the order is launch_first_time, then
        // session_start, and on later runs only session_start is sent.
        launchFirstTime()
        AppsFlyerLib.getInstance().trackEvent(context, SESSION_START, null)
        Amplitude.getInstance().logEvent(SESSION_START)
    }

    fun sendError(type: String, description: String) {
        // JSONObject.put declares JSONException, so the puts are wrapped in a try. If a put fails,
        // the event is still sent with whatever keys were added before the failure.
        val params = JSONObject()
        try {
            params.put(TYPE, type)
            params.put(DESCRIPTION, description)
        } catch (e: Exception) { }
        // AppsFlyer takes a Map rather than JSON, so the same pairs are copied here. For example,
        // sendError("network", "timeout") sends type=network and description=timeout to both
        // services.
        val data: MutableMap<String, Any?> = HashMap()
        data[TYPE] = type
        data[DESCRIPTION] = description
        // AppsFlyer is called before Amplitude with no exception handling in between, so an
        // exception from the first call skips the second.
        AppsFlyerLib.getInstance().trackEvent(context, ERROR, data)
        Amplitude.getInstance().logEvent(ERROR, params)
    }

    fun productsNotLoaded() {
        // Like every event with no parameters here, this passes null to AppsFlyer and calls the
        // single-argument logEvent on Amplitude.
        AppsFlyerLib.getInstance().trackEvent(context, PRODUCTS_NOT_LOADED, null)
        Amplitude.getInstance().logEvent(PRODUCTS_NOT_LOADED)
    }

    fun geolocationPopUpShown() {
        AppsFlyerLib.getInstance().trackEvent(context, GEOLOCATION_POPUP_SHOWN, null)
        Amplitude.getInstance().logEvent(GEOLOCATION_POPUP_SHOWN)
    }

    /**
     * true is sent as "granted" and false as "not_granted" under the key "answer". The same
     * boolean then updates an Amplitude user property, so the latest answer is also kept per user.
     */
    fun geolocationPopUpPressed(isGranted: Boolean) {
        val params = JSONObject()
        try {
            params.put(ANSWER, if (isGranted) GRANTED else NOT_GRANTED)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[ANSWER] = if (isGranted) GRANTED else NOT_GRANTED
        // The event payload records this single answer. The user-property call that follows
        // replaces the stored permission state with it.
        AppsFlyerLib.getInstance().trackEvent(context, GEOLOCATION_POPUP_PRESSED, data)
        Amplitude.getInstance().logEvent(GEOLOCATION_POPUP_PRESSED, params)
        // User property
        Amplitude.getInstance().setUserProperties(AnalyticsUtils.geolocationPermissionProperties(isGranted))
    }

    fun cameraPopUpShown() {
        AppsFlyerLib.getInstance().trackEvent(context, CAMERA_POPUP_SHOWN, null)
        Amplitude.getInstance().logEvent(CAMERA_POPUP_SHOWN)
    }

    /**
     * This follows the same pattern as geolocationPopUpPressed, but the user property comes from
     * cameraPermissionProperties.
     */
    fun cameraPopUpPressed(isGranted: Boolean) {
        val params = JSONObject()
        try {
            params.put(ANSWER, if (isGranted) GRANTED else NOT_GRANTED)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[ANSWER] = if (isGranted) GRANTED else NOT_GRANTED
        AppsFlyerLib.getInstance().trackEvent(context, CAMERA_POPUP_PRESSED, data)
        Amplitude.getInstance().logEvent(CAMERA_POPUP_PRESSED, params)
        // User property
        Amplitude.getInstance().setUserProperties(AnalyticsUtils.cameraPermissionProperties(isGranted))
    }

    fun cameraRollPopUpShown() {
        AppsFlyerLib.getInstance().trackEvent(context, CAMERA_ROLL_POPUP_SHOWN, null)
        Amplitude.getInstance().logEvent(CAMERA_ROLL_POPUP_SHOWN)
    }

    /**
     * This follows the same pattern as the other permission pop-ups, and the user property comes
     * from cameraRollPermissionProperties.
     */
    fun cameraRollPopUpPressed(isGranted: Boolean) {
        val params = JSONObject()
        try {
            params.put(ANSWER, if (isGranted) GRANTED else NOT_GRANTED)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[ANSWER] = if (isGranted) GRANTED else NOT_GRANTED
        AppsFlyerLib.getInstance().trackEvent(context, CAMERA_ROLL_POPUP_PRESSED, data)
        Amplitude.getInstance().logEvent(CAMERA_ROLL_POPUP_PRESSED, params)
        // User property
        Amplitude.getInstance().setUserProperties(AnalyticsUtils.cameraRollPermissionProperties(isGranted))
    }

    /**
     * true is sent as "tutorial" and false as "settings" under the key "parameters".
     */
    fun addKidButtonPressed(isFromTutorial: Boolean) {
        val params = JSONObject()
        try {
            params.put(PARAMETERS, if (isFromTutorial) TUTORIAL else SETTINGS)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[PARAMETERS] = if (isFromTutorial) TUTORIAL else SETTINGS
        AppsFlyerLib.getInstance().trackEvent(context, ADD_KID_BUTTON_PRESSED, data)
        Amplitude.getInstance().logEvent(ADD_KID_BUTTON_PRESSED, params)
    }

    fun addKidCardShown() {
        AppsFlyerLib.getInstance().trackEvent(context, ADD_KID_CARD_SHOWN, null)
        Amplitude.getInstance().logEvent(ADD_KID_CARD_SHOWN)
    }

    /**
     * Price and currency are sent as given strings, with no parsing or formatting. For example,
     * ("4.99", "USD") arrives as price=4.99 and currency=USD in both services.
     */
    fun startedTrialSubscription(price: String, currency: String) {
        val params = JSONObject()
        try {
            params.put(PRICE, price)
            params.put(CURRENCY, currency)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[PRICE] = price
        data[CURRENCY] = currency
        AppsFlyerLib.getInstance().trackEvent(context, AF_START_TRIAL, data)
        Amplitude.getInstance().logEvent(AF_START_TRIAL, params)
    }

    /**
     * The payload has the same shape as startedTrialSubscription, but this logs the af_subscribe
     * event.
     */
    fun subscriptionAnalytic(price: String, currency: String) {
        val params = JSONObject()
        try {
            params.put(PRICE, price)
            params.put(CURRENCY, currency)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[PRICE] = price
        data[CURRENCY] = currency
        AppsFlyerLib.getInstance().trackEvent(context, AF_SUBSCRIBE, data)
        Amplitude.getInstance().logEvent(AF_SUBSCRIBE, params)
    }

    /**
     * The payload has the same shape as the other subscription events, with price and currency
     * passed through unchanged.
     */
    fun subscriptionCancelled(price: String, currency: String) {
        val params = JSONObject()
        try {
            params.put(PRICE, price)
            params.put(CURRENCY, currency)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[PRICE] = price
        data[CURRENCY] = currency
        AppsFlyerLib.getInstance().trackEvent(context, SUBSCRIPTION_CANCEL, data)
        Amplitude.getInstance().logEvent(SUBSCRIPTION_CANCEL, params)
    }

    fun subscriptionScreenShown() {
        AppsFlyerLib.getInstance().trackEvent(context, SUBSCRIPTION_SCREEN_SHOWN, null)
        Amplitude.getInstance().logEvent(SUBSCRIPTION_SCREEN_SHOWN)
    }

    fun subscriptionScreenClosed() {
        AppsFlyerLib.getInstance().trackEvent(context, SUBSCRIPTION_SCREEN_CLOSED, null)
        Amplitude.getInstance().logEvent(SUBSCRIPTION_SCREEN_CLOSED)
    }

    fun subscriptionBuyButtonPressed() {
        AppsFlyerLib.getInstance().trackEvent(context, SUBSCRIPTION_SCREEN_BUY_BUTTON_PRESSED, null)
        Amplitude.getInstance().logEvent(SUBSCRIPTION_SCREEN_BUY_BUTTON_PRESSED)
    }

    fun subscriptionCancelledAfterPressingBuyButton() {
        AppsFlyerLib.getInstance().trackEvent(context, SUBSCRIPTION_CANCELLED_AFTER_PRESSING_BUY_BUTTON, null)
        Amplitude.getInstance().logEvent(SUBSCRIPTION_CANCELLED_AFTER_PRESSING_BUY_BUTTON)
    }

    /**
     * The value is passed through unchanged. The event name and its only key are both
     * "subscription status", spelled with a space.
     */
    fun subscriptionStatus(value: String) {
        val params = JSONObject()
        try {
            params.put(SUBSCRIPTION_STATUS, value)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[SUBSCRIPTION_STATUS] = value
        AppsFlyerLib.getInstance().trackEvent(context, SUBSCRIPTION_STATUS, data)
        Amplitude.getInstance().logEvent(SUBSCRIPTION_STATUS, params)
    }

    /**
     * The three intro-screen methods differ only in the event name they send.
     */
    fun firstIntroScreenShown() {
        AppsFlyerLib.getInstance().trackEvent(context, FIRST_INTRO_SCREEN_SHOWN, null)
        Amplitude.getInstance().logEvent(FIRST_INTRO_SCREEN_SHOWN)
    }

    fun secondIntroScreenShown() {
        AppsFlyerLib.getInstance().trackEvent(context, SECOND_INTRO_SCREEN_SHOWN, null)
        Amplitude.getInstance().logEvent(SECOND_INTRO_SCREEN_SHOWN)
    }

    fun thirdIntroScreenShown() {
        AppsFlyerLib.getInstance().trackEvent(context, THIRD_INTRO_SCREEN_SHOWN, null)
        Amplitude.getInstance().logEvent(THIRD_INTRO_SCREEN_SHOWN)
    }

    /**
     * This is a bare event and does not change the first-launch flag or any user properties.
     */
    fun onBoardingPassed() {
        AppsFlyerLib.getInstance().trackEvent(context, ONBOARDING_PASSED, null)
        Amplitude.getInstance().logEvent(ONBOARDING_PASSED)
    }

    /**
     * The photo string itself is never sent, only whether it is empty. "" becomes "no", and any
     * other string, including whitespace, becomes "yes". The name is sent exactly as given.
     */
    fun addKidCardButtonPressed(photo: String, name: String) {
        val params = JSONObject()
        try {
            params.put(FOTO, if (photo.isEmpty()) NO else YES)
            params.put(NAME, name)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[FOTO] = if (photo.isEmpty()) NO else YES
        data[NAME] = name
        AppsFlyerLib.getInstance().trackEvent(context, ADD_KID_CARD_BUTTON_PRESSED, data)
        Amplitude.getInstance().logEvent(ADD_KID_CARD_BUTTON_PRESSED, params)
    }

    /**
     * This has no matching call for INVITE_CODE_CARD_CLOSED in this object.
     */
    fun inviteCodeCardShown() {
        AppsFlyerLib.getInstance().trackEvent(context, INVITE_CODE_CARD_SHOWN, null)
        Amplitude.getInstance().logEvent(INVITE_CODE_CARD_SHOWN)
    }

    /**
     * This is a bare event with no payload, so no share target or code is recorded.
     */
    fun shareCodeButtonPressed() {
        AppsFlyerLib.getInstance().trackEvent(context, SHARE_CODE_BUTTON_PRESSED, null)
        Amplitude.getInstance().logEvent(SHARE_CODE_BUTTON_PRESSED)
    }

    fun placePopUpTutorialShown() {
        AppsFlyerLib.getInstance().trackEvent(context, PLACE_POPUP_TUTORIAL_SHOWN, null)
        Amplitude.getInstance().logEvent(PLACE_POPUP_TUTORIAL_SHOWN)
    }

    /**
     * true is sent as "skip" and false as "create" under the key "parameters".
     */
    fun placePopUpTutorialClosed(isSkip: Boolean) {
        val params = JSONObject()
        try {
            params.put(PARAMETERS, if (isSkip) SKIP else CREATE)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[PARAMETERS] = if (isSkip) SKIP else CREATE
        AppsFlyerLib.getInstance().trackEvent(context, PLACE_POPUP_TUTORIAL_CLOSED, data)
        Amplitude.getInstance().logEvent(PLACE_POPUP_TUTORIAL_CLOSED, params)
    }

    /**
     * This records only that copying happened. The coordinates are not sent.
     */
    fun coordinatesCopied() {
        AppsFlyerLib.getInstance().trackEvent(context, COORDINATES_COPIED, null)
        Amplitude.getInstance().logEvent(COORDINATES_COPIED)
    }

    fun routeButtonPressed() {
        AppsFlyerLib.getInstance().trackEvent(context, ROUTE_BUTTON_PRESSED, null)
        Amplitude.getInstance().logEvent(ROUTE_BUTTON_PRESSED)
    }

    /**
     * true is sent as "places" and false as "routes" under the key "from".
     */
    fun placeScreenShown(isFromPlaces: Boolean) {
        val params = JSONObject()
        try {
            params.put(FROM, if (isFromPlaces) PLACES else ROUTES)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[FROM] = if (isFromPlaces) PLACES else ROUTES
        AppsFlyerLib.getInstance().trackEvent(context, PLACE_SCREEN_SHOWN, data)
        Amplitude.getInstance().logEvent(PLACE_SCREEN_SHOWN, params)
    }

    fun addPlaceButtonPressed() {
        AppsFlyerLib.getInstance().trackEvent(context, ADD_PLACE_BUTTON_PRESSED, null)
        Amplitude.getInstance().logEvent(ADD_PLACE_BUTTON_PRESSED)
    }

    /**
     * The radius arrives as a string and is sent unchanged, so any units or formatting are the
     * caller's. For example, ("Home", "200") sends name=Home and radius=200.
     */
    fun placeCreatedButtonPressed(placeName: String, placeRadius: String) {
        val params = JSONObject()
        try {
            params.put(NAME, placeName)
            params.put(RADIUS, placeRadius)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[NAME] = placeName
        data[RADIUS] = placeRadius
        AppsFlyerLib.getInstance().trackEvent(context, PLACE_CREATED_BUTTON_PRESSED, data)
        Amplitude.getInstance().logEvent(PLACE_CREATED_BUTTON_PRESSED, params)
    }

    fun placeEditButtonPressed() {
        AppsFlyerLib.getInstance().trackEvent(context, PLACE_EDIT_BUTTON_PRESSED, null)
        Amplitude.getInstance().logEvent(PLACE_EDIT_BUTTON_PRESSED)
    }

    /**
     * This logs the delete_place event. true is sent as "success" and false as "failed" under the
     * key "answer".
     */
    fun placeDeleteButtonPressed(isSuccess: Boolean) {
        val params = JSONObject()
        try {
            params.put(ANSWER, if (isSuccess) SUCCESS else FAILED)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[ANSWER] = if (isSuccess) SUCCESS else FAILED
        AppsFlyerLib.getInstance().trackEvent(context, DELETE_PLACE, data)
        Amplitude.getInstance().logEvent(DELETE_PLACE, params)
    }

    /**
     * true is sent as "on" and false as "off" under the key "answer". The next two methods use the
     * same mapping with their own event names.
     */
    fun placeInPushSettings(isOn: Boolean) {
        val params = JSONObject()
        try {
            params.put(ANSWER, if (isOn) ON else OFF)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[ANSWER] = if (isOn) ON else OFF
        AppsFlyerLib.getInstance().trackEvent(context, PLACE_IN_PUSH_SETTINGS, data)
        Amplitude.getInstance().logEvent(PLACE_IN_PUSH_SETTINGS, params)
    }

    /**
     * This uses the same on/off mapping as placeInPushSettings, for the place-out setting.
     */
    fun placeOutPushSettings(isOn: Boolean) {
        val params = JSONObject()
        try {
            params.put(ANSWER, if (isOn) ON else OFF)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[ANSWER] = if (isOn) ON else OFF
        AppsFlyerLib.getInstance().trackEvent(context, PLACE_OUT_PUSH_SETTINGS, data)
        Amplitude.getInstance().logEvent(PLACE_OUT_PUSH_SETTINGS, params)
    }

    /**
     * This uses the same on/off mapping, for the low-battery notification setting.
     */
    fun lowBatteryPushSettings(isOn: Boolean) {
        val params = JSONObject()
        try {
            params.put(ANSWER, if (isOn) ON else OFF)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[ANSWER] = if (isOn) ON else OFF
        AppsFlyerLib.getInstance().trackEvent(context, LOW_BATTERY_PUSH_SETTINGS, data)
        Amplitude.getInstance().logEvent(LOW_BATTERY_PUSH_SETTINGS, params)
    }

    /**
     * true is sent as "settings" and false as "subscription" under the key "from", so any call
     * with false is recorded as coming from the subscription screen.
     */
    fun privacyPressed(isFromSettings: Boolean) {
        val params = JSONObject()
        try {
            params.put(FROM, if (isFromSettings) SETTINGS else SUBSCRIPTION)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[FROM] = if (isFromSettings) SETTINGS else SUBSCRIPTION
        AppsFlyerLib.getInstance().trackEvent(context, PRIVACY_PRESSED, data)
        Amplitude.getInstance().logEvent(PRIVACY_PRESSED, params)
    }

    /**
     * This uses the same settings/subscription mapping as privacyPressed, with its own event name.
     */
    fun termsPressed(isFromSettings: Boolean) {
        val params = JSONObject()
        try {
            params.put(FROM, if (isFromSettings) SETTINGS else SUBSCRIPTION)
        } catch (e: Exception) { }
        val data: MutableMap<String, Any?> = HashMap()
        data[FROM] = if (isFromSettings) SETTINGS else SUBSCRIPTION
        AppsFlyerLib.getInstance().trackEvent(context, TERMS_PRESSED, data)
        Amplitude.getInstance().logEvent(TERMS_PRESSED, params)
    }

    /**
     * This is a bare event with no payload, sent to both services.
     */
    fun supportPressed() {
        AppsFlyerLib.getInstance().trackEvent(context, SUPPORT_PRESSED, null)
        Amplitude.getInstance().logEvent(SUPPORT_PRESSED)
    }
}
