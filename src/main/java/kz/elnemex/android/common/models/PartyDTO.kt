/*
 * Serializable party record: only title and color can change after construction, and color has a
 * default when omitted.
 */
package kz.elnemex.android.common.models

import java.io.Serializable

data class PartyDTO(
    val id:String,
    val subscription: Boolean,
    var title: String,
    val code: String,
    var color: String = "#E65D72",
    val status: String,
    val qrCode: String,
    val inviteUrl: String,
    val members:ArrayList<Member>,
    val concreteRights: ArrayList<String>
): Serializable{
    /**
     * Exact, case-sensitive comparison, so a status of "admin" gives false.
     */
    fun isAdmin(): Boolean {
        return status == "Admin"
    }
}
