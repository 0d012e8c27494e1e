/*
 * Describes one device; its identity strings are fixed, while timestamp, battery and me can be
 * changed only inside the class.
 */
package kz.elnemex.android.common.models

import java.io.Serializable

/**
 * Java serialization fails if owner is non-null and its type is not Serializable.
 */
class Device : Serializable {
    val id: String = ""
    val model: String = ""
    val address: String = ""
    val city: String = ""
    val name: String = ""

    var isSelected: Boolean = false
    // Nullable so that a device without valid coordinates can be represented
    var latitude: Double? = null
    var longitude: Double? = null
    var timestamp: Long = 0
        private set
    var owner: Member? = null
    var me: Boolean = false
        private set

    var battery: Int = 0
        private set

    var destination: String = ""
}
