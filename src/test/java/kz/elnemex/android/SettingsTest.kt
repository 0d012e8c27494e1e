package kz.elnemex.android

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import backend.Backend
import kz.elnemex.android.ui.browser.BrowserFragment
import kz.elnemex.android.ui.main.settings.SettingsFragment
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf

class SettingsTest : HostTest() {
    private val switches = listOf(R.id.switchCompatPlaceIn, R.id.switchCompatPlaceOut, R.id.switchCompatLowBattery)
    private val labels = listOf(R.id.switchCompatTextPlaceIn, R.id.switchCompatTextPlaceOut, R.id.switchCompatTextLowBattery)

    /** Taps the row that shows [text], as a finger on its label reaches the clickable row. */
    private fun tap(root: View, text: String) {
        var view: View = checkNotNull(find(root, text)) { "no \"$text\" in ${texts(root)}" }
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    @Test
    fun theSwitchesShowTheBackendsSettingsAndSendEachChange() {
        val main = returningUser { backend.accounts[deviceId]!!.settings = Backend.Settings(true, false, true) }.get()
        await { main.accountSettings != null }
        tab(main, R.id.navigation_settings)
        val view = shown(main, R.id.navigation_settings).requireView()
        fun state() = switches.map { view.byId<SwitchCompat>(it).isChecked } to
            labels.map { view.byId<TextView>(it).text.toString() }
        await { state() == listOf(true, false, true) to listOf("On", "Off", "On") }
        // Showing the values sends them back once; let those requests land before the user's own.
        val http = KoinContextHandler.get().get<OkHttpClient>().dispatcher()
        await { backend.lastSettingsUpdate != null && http.runningCallsCount() == 0 }

        listOf(1 to Backend.Settings(true, true, true), 2 to Backend.Settings(true, true, false), 0 to Backend.Settings(false, true, false))
            .forEach { (i, sent) ->
                view.byId<SwitchCompat>(switches[i]).performClick()
                await { backend.accounts[deviceId]!!.settings == sent }
                assertEquals(listOf(sent.inPlaceNotify, sent.outPlaceNotify, sent.lowBatteryNotify).map { if (it) "On" else "Off" }, state().second)
            }
    }

    @Test
    fun supportPrivacyAndTermsOpenTheBrowserWithTheirLinksAndBackReturns() {
        val main = returningUser().get()
        tab(main, R.id.navigation_settings)
        await { shown(main, R.id.navigation_settings) is SettingsFragment }
        listOf("Support" to "http://vendor.example/#contactus", "Privacy policy" to "http://vendor.example/privacy-policy",
            "Terms of use" to "http://vendor.example/terms").forEachIndexed { i, (label, link) ->
            tap(shown(main, R.id.navigation_settings).requireView(), label)
            await { shown(main, R.id.navigation_settings) is BrowserFragment }
            val browser = shown(main, R.id.navigation_settings).requireView()
            assertEquals(link, shadowOf(browser.byId<WebView>(R.id.wv_browse)).lastLoadedUrl)
            if (i % 2 == 0) browser.byId<View>(R.id.backIv).performClick() else main.onBackPressed()
            await { shown(main, R.id.navigation_settings) is SettingsFragment }
            assertTrue(texts(shown(main, R.id.navigation_settings).requireView()).contains(label))
        }
    }
}
