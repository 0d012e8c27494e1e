/*
 * Notification record whose core fields are private nullable values behind getters, alongside a
 * member ID, two card colours and a kid name.
 */
package kz.elnemex.android.common.models

class NotificationDTO {
    private var id: String? = null
    private var type: String? = null
    private var icon: String? = null
    private var dateAt: String? = null
    private var photo: String? = null
    private var message: String? = null

    val memberId: String = ""
    /**
     * Colour string; this one and secondaryCardColor both default to white.
     */
    var cardColor: String = "#FFFFFF"
    var secondaryCardColor: String = "#FFFFFF"
    var kidName: String = ""


    /**
     * Each getter returns null while its field is unset.
     */
    fun getId(): String? {
        return id
    }

    fun getType(): String? {
        return type
    }

    fun getIcon(): String? {
        return icon
    }

    fun getDateAt(): String? {
        return dateAt
    }

    fun getPhoto(): String? {
        return photo
    }

    fun getMessage(): String? {
        return message
    }
}
