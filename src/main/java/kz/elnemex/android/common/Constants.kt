/*
 * Groups compile-time values into nested objects by concern: network timeouts, store links,
 * notification channel and id, intent keys, timer lengths, map zoom bounds, trail settings, API
 * codes, web links and notification types. Since each is a const val, the compiler inlines it at
 * every use site.
 */
package kz.elnemex.android.common

object Constants {

    object Network {
        /**
         * 60 * 1000L is 60000 ms, one minute; the L suffix makes the product a Long.
         */
        const val CONNECTION_TIMEOUT_IN_MS = 60 * 1000L
        const val READ_TIMEOUT_IN_MS = 60 * 1000L
    }

    object Strings {
        /**
         * Both store prefixes end in "id=", so a package name is appended to form a full link; the
         * market scheme is opened by a store app, the https form by a browser.
         */
        const val PLAY_MARKET_URL = "market://details?id="
        const val PLAY_MARKET_HTTP_URL = "https://play.google.com/store/apps/details?id="
    }

    object Notification  {
        const val NOTIFICATION_CHANNEL = "channel_01"
        const val NOTIFICATION_ID = 111
    }

    object Values {
        const val NOTIFICATION_ITEM = "NOTIFICATION_ITEM"
        const val TIMER_VANISH_FULL_TIME = 4000L
        const val TIMER_VANISH_INTERVAL = 1000L
        const val REQUEST_CODE_LOCATION = 101
        /**
         * Zoom bounds are floats from 2.0 to 20.0.
         */
        const val MAP_MIN_ZOOM_VALUE = 2.0f
        const val MAP_MAX_ZOOM_VALUE = 20.0f
        const val TRAILS_LIMIT = 20
        const val TRAILS_TYPE_POINT = "point"
    }

    object API {
        const val AUTHORIZATION_TYPE_DEVICE = "device"
        const val CODE_ACCOUNT_NOT_FOUND = 42
    }

    object LINKS {
        const val LINK_TERMS = "http://vendor.example/terms"
        const val LINK_PRIVACY = "http://vendor.example/policy"
        const val LINK_SUPPORT = "http://vendor.example/#contactus"
    }

    object EXTRAS {
        const val EXTRA_LINK = "EXTRA_LINK"
        const val EXTRA_CHILD = "EXTRA_CHILD"
    }

    object NOTIFICATION_TYPE {
        const val NOTIFICATION_ALARM = "CreateAlert"

    }

}
