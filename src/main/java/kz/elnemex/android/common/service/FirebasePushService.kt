/*
 * Handles Firebase Cloud Messaging callbacks for the app. Each incoming message is checked twice,
 * independently: a "task" data entry equal to "reloadChild" signals the kids-list receiver through
 * IntentUtils, and a non-null notification body is turned into a notification item by
 * NotificationUtils and handed to the notification receiver, so one message can trigger both. New
 * registration tokens go straight into the shared preferences. showPushNotification builds a local
 * notification on a fixed channel, creating that channel first on API 26 and later.
 */
package kz.elnemex.android.common.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.PreferenceImpl
import kz.elnemex.android.utils.IntentUtils
import kz.elnemex.android.utils.NotificationUtils

class FirebasePushService : FirebaseMessagingService() {

    companion object {
        const val TASK = "task"
        const val TASK_RELOAD_CHILD = "reloadChild"
        /**
         * Channel id shared by the builder and the channel created below; the two must match for
         * the notification to be posted on newer Android versions.
         */
        const val NOTIFICATION_CHANNEL = "1"
        const val NOTIFICATION_CHANNEL_NAME = "ElneMexNotificationChannel"
    }

    /**
     * Initialized when the service object is constructed, so it takes App.applicationContext()
     * rather than the service's own context.
     */
    val preference = PreferenceImpl(App.applicationContext())

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val text = remoteMessage.notification?.body
        // A missing "task" key yields null, which compares false, so only messages that carry
        // exactly this value reload the list.
        if (remoteMessage.data[TASK] == TASK_RELOAD_CHILD) {
            IntentUtils.callUpdateKidsListReceiver(this)
        }

        // Data-only messages have no notification body and skip this step; the full data map is
        // passed along with the body text.
        text?.let {
            IntentUtils.callNotificationReceiver(NotificationUtils
                .getNotificationItemByType(it, remoteMessage.data), this)
        }

    }

    /**
     * Called by FCM when a registration token is issued or replaced; the newest token is saved in
     * preferences.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        preference.firebasePushToken = token
    }

    private fun showPushNotification(title: String?, body: String?) {
        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(null)
            .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setVibrate(longArrayOf(1000L, 1000L))

        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26; calling createNotificationChannel again
        // with an existing id does not reset that channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL,
                NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                setShowBadge(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // API 21 and later get the dedicated notification drawable tinted with the accent color;
        // older versions fall back to the round launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_parent_notification)
            builder.setColor(resources.getColor(R.color.colorAccent))
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher_round)
        }

        // Because the id is always 0, each new notification replaces the one already shown instead
        // of adding another.
        notificationManager.notify(0, builder.build())
    }

}
