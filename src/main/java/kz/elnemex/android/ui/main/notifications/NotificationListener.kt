/*
 * The card holders use this callback to ask for a card's removal by its adapter position.
 */
package kz.elnemex.android.ui.main.notifications

interface NotificationListener {

    fun dismissNotification(position: Int)
}
