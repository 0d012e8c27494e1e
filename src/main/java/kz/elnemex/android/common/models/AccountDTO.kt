/*
 * Mutable, open account profile with nullable contact fields, false flags and empty rights.
 */
package kz.elnemex.android.common.models

open class AccountDTO {

    var name: String? = null
    var phone: String? = null
    var photo: String? = null
    var geoShare: Boolean = false
    var kidMode: Boolean = false
    var showBattery: Boolean = false
    var abstractRights: List<String> = emptyList()
}
