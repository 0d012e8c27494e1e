/*
 * Serializable member with mutable isChecked and me flags, read-only profile strings that default
 * to empty, and private battery, geo-share and device-list values behind getters.
 */
package kz.elnemex.android.common.models

import java.io.Serializable

class Member: Serializable {
    var isChecked: Boolean = false
    var me: Boolean = false

    val id: String = ""
    val phone: String = ""
    val status: String = ""
    val name: String = ""
    val photo: String = ""

    private var showBattery: Boolean = false

    fun getShowBattery(): Boolean {
        return showBattery
    }
    private var geoShare: Boolean = false

    fun getGeoShare(): Boolean {
        return geoShare
    }
    /**
     * Starts as null rather than an empty list, so callers must null-check the getter's result.
     */
    private var deviceList: ArrayList<Device>? = null

    fun getDeviceList(): ArrayList<Device>? {
        return deviceList
    }


}
