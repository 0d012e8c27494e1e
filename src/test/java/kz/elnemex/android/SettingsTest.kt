/*
 * Tests the settings tab: three notification switches that show and update the account's
 * notification settings, a failed settings load, and the support and legal links that open the
 * in-app browser. `switches` and `labels` are parallel lists, so index i is one setting's switch
 * and its On/Off text. `settle` waits until OkHttp has no running calls. Each test then uses
 * `assertSame` on `lastSettingsUpdate` to prove that no update reached the backend.
 */
package kz.elnemex.android

import android.app.ProgressDialog
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import backend.Backend
import kz.elnemex.android.ui.browser.BrowserFragment
import kz.elnemex.android.ui.main.settings.SettingsFragment
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsTest : HostTest() {
    private val switches = listOf(R.id.switchCompatPlaceIn, R.id.switchCompatPlaceOut, R.id.switchCompatLowBattery)
    private val labels = listOf(R.id.switchCompatTextPlaceIn, R.id.switchCompatTextPlaceOut, R.id.switchCompatTextLowBattery)

    /** Taps the row that shows [text], as a finger on its label reaches the clickable row. */
    private fun tap(root: View, text: String) {
        var view: View = checkNotNull(find(root, text)) { "no \"$text\" in ${texts(root)}" }
        // Climbs parents until a clickable one is found, so the label must have a clickable
        // ancestor inside the view tree.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    private val http get() = KoinContextHandler.get().get<OkHttpClient>().dispatcher()

    /** Lets the requests under way land. */
    private fun settle() { Thread.sleep(300); await { http.runningCallsCount() == 0 } }

    @Test
    fun theSwitchesShowTheBackendsSettingsAndSendEachChange() {
        val before = backend.lastSettingsUpdate
        val main = returningUser { backend.accounts[deviceId]!!.settings = Backend.Settings(true, false, true) }.get()
        await { main.accountSettings != null }
        tab(main, R.id.navigation_settings)
        val view = shown(main, R.id.navigation_settings).requireView()
        fun state() = switches.map { view.byId<SwitchCompat>(it).isChecked } to
            labels.map { view.byId<TextView>(it).text.toString() }
        await { state() == listOf(true, false, true) to listOf("On", "Off", "On") }
        // Showing the values sends nothing back.
        settle()
        // An identical object means the backend received no update while the values were shown.
        assertSame(before, backend.lastSettingsUpdate)

        // Each pair is the switch index to tap and the full settings expected afterwards, and the
        // changes add up: from (on, off, on), tapping 1 gives (on, on, on), tapping 2 gives (on,
        // on, off), and tapping 0 gives (off, on, off).
        listOf(1 to Backend.Settings(true, true, true), 2 to Backend.Settings(true, true, false), 0 to Backend.Settings(false, true, false))
            .forEach { (i, sent) ->
                view.byId<SwitchCompat>(switches[i]).performClick()
                await { backend.accounts[deviceId]!!.settings == sent }
                assertEquals(listOf(sent.inPlaceNotify, sent.outPlaceNotify, sent.lowBatteryNotify).map { if (it) "On" else "Off" }, state().second)
            }
    }

    @Test
    fun aFailedLoadHidesTheLoaderAndTheSwitchesSendNothing() {
        val before = backend.lastSettingsUpdate
        // The device's session is removed under the backend's lock before launch, so the settings
        // load cannot succeed.
        val main = returningUser { synchronized(backend) { backend.sessions.remove(deviceId) } }.get()
        tab(main, R.id.navigation_settings)
        // Waits for the progress dialog to be hidden, not merely absent, so the loader was shown
        // and then taken down.
        await { (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing == false }
        shown(main, R.id.navigation_settings).requireView().byId<SwitchCompat>(switches[0]).performClick()
        settle()
        assertSame(before, backend.lastSettingsUpdate)
    }

    @Test
    fun supportPrivacyAndTermsOpenTheBrowserWithTheirLinksAndBackReturns() {
        val before = backend.lastSettingsUpdate
        val main = returningUser().get()
        tab(main, R.id.navigation_settings)
        await { shown(main, R.id.navigation_settings) is SettingsFragment }
        listOf("Support" to "http://vendor.example/#contactus", "Privacy policy" to "http://vendor.example/privacy-policy",
            "Terms of use" to "http://vendor.example/terms").forEachIndexed { i, (label, link) ->
            tap(shown(main, R.id.navigation_settings).requireView(), label)
            await { shown(main, R.id.navigation_settings) is BrowserFragment }
            val browser = shown(main, R.id.navigation_settings).requireView()
            assertEquals(link, shadowOf(browser.byId<WebView>(R.id.wv_browse)).lastLoadedUrl)
            // Even indexes go back with the screen's back icon and odd ones with the system back,
            // so Support and Terms test one path and Privacy tests the other.
            if (i % 2 == 0) browser.byId<View>(R.id.backIv).performClick() else main.onBackPressed()
            await { shown(main, R.id.navigation_settings) is SettingsFragment }
            assertTrue(texts(shown(main, R.id.navigation_settings).requireView()).contains(label))
        }
        settle()
        assertSame(before, backend.lastSettingsUpdate) // the switches' restored state sends nothing
    }
}
