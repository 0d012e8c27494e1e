/*
 * Wraps client settings in one optional Configuration record whose update intervals are strings.
 */
package kz.elnemex.android.common.models

open class ClientConfigurationDTO {
    /**
     * Starts null and cannot be assigned from outside this class.
     */
    var configuration: Configuration? = null
        private set

    data class Configuration(
        val locationUpdateRequestInterval: String,
        val childListUpdateRequestInterval: String,
        val isLoggingEnabled: Boolean,
        val isMapLocationCallEnabled: Boolean,
        val subscriptionProductId: String
    )
}
