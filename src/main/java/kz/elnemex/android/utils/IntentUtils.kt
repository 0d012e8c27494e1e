/*
 * Sends the app's internal broadcasts and builds the share intent for a kid's code.
 */
package kz.elnemex.android.utils

import android.content.Context
import android.content.Intent
import kz.elnemex.android.R
import kz.elnemex.android.common.models.NotificationBaseDTO
import kz.elnemex.android.ui.main.notifications.journal.NotificationJournalViewModel

/** Broadcasts stay inside the app: each is addressed to its own package. */
object IntentUtils {

    fun callUpdateKidsListReceiver(context: Context) {
        // setPackage limits delivery to receivers in this app.
        context.sendBroadcast(Intent(Constants.UPDATE_KIDS_LIST).setPackage(context.packageName))
    }

    /** Shows the in-app card (MainActivity) and refreshes an open notification journal. */
    fun callNotificationReceiver(item: NotificationBaseDTO, context: Context) {
        // The item rides in this broadcast as an extra; the journal broadcast after it carries no
        // data.
        context.sendBroadcast(Intent("NOTIFICATION_CAME").setPackage(context.packageName)
            .putExtra(kz.elnemex.android.common.Constants.Values.NOTIFICATION_ITEM, item))
        context.sendBroadcast(Intent(NotificationJournalViewModel.NOTIFICATION_JOURNAL).setPackage(context.packageName))
    }

    fun getShareWithKidIntent(code: String, context: Context): Intent {
        // The code is formatted into the share text; createChooser has the system ask which app to
        // send it with.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.utils_share_with_kid_text, code))
        return Intent.createChooser(send, context.getString(R.string.utils_share_with_kid_title))
    }
}
