/*
 * Open, serializable, mutable notification base, extended by the vanishing and action variants.
 */
package kz.elnemex.android.common.models

import androidx.annotation.DrawableRes
import java.io.Serializable

open class NotificationBaseDTO : Serializable {

    /**
     * Annotated to hold drawable resource IDs; the default 0 matches no resource.
     */
    @DrawableRes
    var icon: Int = 0

    var task: String? = null
    var cardColor: String = ""
    var secondCardColor: String = ""
    var message: String = ""
    var kidName: String = ""
    var kidAvatar: String = ""
    var kidId: String = ""
}
