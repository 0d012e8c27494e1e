/*
 * Declares the app's persisted settings: auth and install identifiers, flags for onboarding,
 * authorization, subscription and place suggestions, stored coordinates, client configuration,
 * push and attribution ids, and permission data. Some values are read-write properties, others
 * getter and setter pairs, and some setters take no argument because they can only switch a flag
 * on.
 */
package kz.elnemex.android.common

import kz.elnemex.android.common.models.ClientConfigurationDTO
import kz.elnemex.android.common.models.CoordinateDTO

interface Preference {

    var authToken: String
    var installUniqueId: String
    fun setIsOnBoardingShown()
    fun setAuthorized(value: Boolean)
    fun setSubscriptionStatus(status: Boolean)
    fun setIsCreatePlacesSuggestionShown(isShown: Boolean)
    var clientCoordinatesList: ArrayList<CoordinateDTO>
    var appsflyerId: String
    var firebasePushToken: String
    var accessPermissions: Set<String>
    var parentDefaultPartyId: String
    fun cleanAccessPermissions()
    fun cleanClientCoordinatesList()
    /**
     * Nullable, so callers must handle the case where no configuration is present.
     */
    fun getClientConfiguration(): ClientConfigurationDTO?
    fun setClientConfiguration(conf: ClientConfigurationDTO)
    fun isAuthorised(): Boolean
    fun isSubscriptionActive(): Boolean
    fun isOnBoardingShown(): Boolean
    fun isCreatePlaceSuggestionShown(): Boolean

    /**
     * Returns a status string rather than a Boolean.
     */
    fun getGalleryPermission(): String
    fun setGalleryPermission()

    fun getCameraPermission(): String
    fun setCameraPermission()
}
