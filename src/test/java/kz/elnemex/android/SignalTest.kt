/*
 * Tests the loud-signal flow from a kid's bottom sheet: the sheet's signal button, the confirm
 * dialog, the process dialog, and finally the result dialog or an error card. `openSheet` stores
 * the sheet in `sheet`, which `sendSignal` reads, so it must run first in each test. `awaitResult`
 * moves the clock on until the result dialog has its view. The tests cover a signal received late,
 * one never received, a kid removed with and without network, and the process dialog restored with
 * the app.
 */
package kz.elnemex.android

import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import backend.Backend
import kz.elnemex.android.ui.dialogs.signal.SendSignalDialogFragment
import kz.elnemex.android.ui.dialogs.signal.SendSignalResultDialogFragment
import kz.elnemex.android.ui.dialogs.signal.process.SendSignalProcessDialogFragment
import kz.elnemex.android.ui.main.home.kid.KidBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SignalTest : KidScreens() {
    private lateinit var sheet: KidBottomSheetFragment

    @Test
    fun loudSignalIsReceivedOnTheSecondRead() {
        openMain("Ann", active = true)
        val kid = party.children.single()
        openSheet()
        sendSignal()
        waitUntil { synchronized(backend) { kid.alarm } != null }
        // The first read (3 s on) finds it not received yet; the kid's phone answers before the second.
        repeat(9) { passTime(500); Thread.sleep(100); waitUntil { true } }
        // No result yet after the first read.
        assertNull(result())
        // The acknowledgement comes between the reads, so the second read reports the signal as
        // received.
        backend.acknowledgeAlarm(deviceId, kid.id)
        val shown = texts(awaitResult().requireView())
        val alarm = kid.alarm!!
        // Both the sent and the received times appear in the result, formatted the way `time`
        // formats them.
        assertTrue(shown.contains(app.getString(R.string.dialog_signal_sent_at, time(alarm.sentTimestamp))))
        assertTrue(shown.contains(app.getString(R.string.dialog_signal_received_at, time(alarm.receivedTimestamp))))
    }

    @Test
    fun signalNotReceivedOrFailing() {
        openMain("Ann", active = true)
        openSheet()
        sendSignal()
        val result = awaitResult()
        assertTrue(texts(result.requireView()).contains(app.getString(R.string.dialog_signal_not_received)))
        click(result.requireView(), app.getString(R.string.dialog_ok))
        waitGone(result)

        // The kid was removed on another phone: without network the process shows its no-network card ...
        synchronized(backend) { party.children.clear() }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // The current network info is kept so it can be restored for the second case.
        val online = connectivity.activeNetworkInfo
        // Null network info means the app sees no network.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        var process = sendSignal()
        var view = process.requireView()
        waitUntil(step = 50) { view.requireViewById<View>(R.id.noNetworkView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.noWifiImageView).visibility)
        assertTrue(texts(view).contains(app.getString(R.string.no_internet_connection)))
        view.requireViewById<View>(R.id.closeImageView).performClick()
        waitGone(process)

        // ... and with network the backend's message.
        shadowOf(connectivity).setActiveNetworkInfo(online)
        process = sendSignal()
        view = process.requireView()
        waitUntil(step = 50) { view.requireViewById<View>(R.id.noNetworkView).visibility == View.VISIBLE }
        assertEquals(View.GONE, view.requireViewById<View>(R.id.noWifiImageView).visibility)
        // With network, the card shows the backend's own error text.
        assertEquals("Child not found", view.requireViewById<TextView>(R.id.errorMessageTv).text.toString())
    }

    @Test
    fun theSignalProcessIsRestoredWithTheApp() {
        val controller = returningUser {
            synchronized(backend) { party.children.add(Backend.Child("$deviceId-1", "Ann", "", "CODE01")) }
            backend.setChildLocation(deviceId, "$deviceId-1", 43.25, 76.9, "Abay 10", "Almaty", "KZ")
        }
        main = controller.get()
        openSheet()
        sendSignal()
        sheet.dismiss() // under the process dialog; the sheet is not restored here
        // Recreates the activity from the controller; the process dialog comes back through the
        // fragment manager, and the sheet does not.
        main = restore(controller)
        val process = waitFor<SendSignalProcessDialogFragment>(main.supportFragmentManager)
        process.requireView().requireViewById<View>(R.id.closeImageView).performClick()
        waitGone(process)
    }

    private fun openSheet() {
        card().performClick()
        sheet = waitFor(home.childFragmentManager)
    }

    /** From the kid's sheet: "Loud signal", then the confirm dialog's send; gives the process dialog. */
    private fun sendSignal(): SendSignalProcessDialogFragment {
        sheet.requireView().requireViewById<View>(R.id.signalView).performClick()
        val ask = waitFor<SendSignalDialogFragment>(main.supportFragmentManager)
        click(ask.requireView(), app.getString(R.string.dialog_send_signal_send))
        return waitFor(main.supportFragmentManager)
    }

    private fun result() = main.supportFragmentManager.fragments.filterIsInstance<SendSignalResultDialogFragment>().firstOrNull()

    /** Moves the clock on (reads run every 3 s) until the process dialog hands over to the result. */
    private fun awaitResult(): SendSignalResultDialogFragment {
        // The short sleep on each poll lets background work finish. The condition also needs the
        // view, so `requireView` in callers cannot fail.
        waitUntil(40, step = 500) { Thread.sleep(50); result()?.view != null }
        return result()!!
    }

    /**
     * Timestamps are in seconds, so they are multiplied by 1000 for `Date` and formatted as hours
     * and minutes in the default locale and time zone.
     */
    private fun time(seconds: Long) = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(seconds * 1000))
}
