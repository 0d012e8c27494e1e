/*
 * Tests actions reached from a kid's bottom sheet and the nearby cards on the home tab. The
 * helpers seed Ann as an active kid and open her sheet. They also fake the user's position through
 * the shadow LocationManager and read whichever activity the GPS button started. The tests cover
 * directions, the permission and location-settings path without a fix, copying coordinates, the
 * sheet after recreation, sending a signal after the list shrinks, sharing a pending kid's code
 * and the one-time places suggestion.
 */
package kz.elnemex.android

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import kz.elnemex.android.common.PreferenceImpl
import kz.elnemex.android.ui.dialogs.create_place.CreatePlaceDialogFragment
import kz.elnemex.android.ui.dialogs.signal.SendSignalDialogFragment
import kz.elnemex.android.ui.dialogs.signal.process.SendSignalProcessDialogFragment
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.ui.main.home.kid.KidBottomSheetFragment
import kz.elnemex.android.utils.IntentUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The kid sheet's actions, the invite card and the places suggestion on the home tab (HomeHost is in HomeTest.kt). */
class KidSheetTest : HomeHost() {
    /**
     * A getter, so each use asks the current application for its LocationManager.
     */
    private val lm get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Sets the GPS provider's last known location, stamped with the current time.
     */
    private fun placeUser(lat: Double, lon: Double) = shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
        Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })

    /**
     * before runs inside the prepare block, after Ann is added and before the main screen starts.
     * Permissions and positions set there are therefore in place when the home tab loads.
     */
    private fun openAnnSheet(before: () -> Unit = {}): Pair<MainActivity, View> {
        val main = returningUser { addKid("Ann", 43.25, 76.95, "Abay 1"); before() }.get()
        await(15) { cards(main).adapter?.itemCount == 1 }
        // openSheet taps the first card, which is Ann's.
        return main to openSheet(main).requireView()
    }

    private fun tapGps(main: MainActivity, sheet: View): Intent? {
        // Taps the GPS button, lets the screen settle once and returns the next started activity,
        // or null when none was started.
        sheet.byId<View>(R.id.gpsIv).performClick(); await(15) { true }
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun gpsOpensDirectionsFromTheUserToTheKid() {
        val (main, sheet) = openAnnSheet { shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); placeUser(43.1, 76.8) }
        // With the permission and a fix, the map shows the user's marker beside Ann's.
        await(15) { mapIn(home(main)).markers.size == 2 } // the kid and the user
        val intent = tapGps(main, sheet)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // saddr is the user's fix and daddr is Ann's position, each written as lat,lon without a
        // space.
        assertEquals("http://maps.google.com/maps?saddr=43.1,76.8&daddr=43.25,76.95", intent.dataString)
    }

    @Test
    fun gpsWithoutAFixAsksForPermissionOrOpensLocationSettingsThenWaitsForTheFix() {
        val (main, sheet) = openAnnSheet()
        // Without the permission the tap starts the system's permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tapGps(main, sheet)!!.action)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(101, request.requestCode and 0xffff)

        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // With the permission granted but GPS off, the tap opens the location settings instead.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tapGps(main, sheet)!!.action)

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertEquals(null, tapGps(main, sheet)) // held until the first fix
        placeUser(43.1, 76.8)
        // The fix is placed first, then the permission result is delivered, which lets the held
        // tap go on and start directions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        var next: Intent? = null
        await(15) { next = shadowOf(main).nextStartedActivity; next != null }
        assertEquals("http://maps.google.com/maps?saddr=43.1,76.8&daddr=43.25,76.95", next!!.dataString)
    }

    @Test
    fun coordinatesAreCopiedWithAToast() {
        val (_, sheet) = openAnnSheet()
        sheet.byId<View>(R.id.coordinatesView).performClick()
        // Copying happens on the click itself, so the clipboard and the latest toast can be read
        // without waiting.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("43.25, 76.95", clip.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.text_copied_to_clipboard), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSheetComesBackAfterRecreationAndStillRefreshes() {
        val controller = returningUser { addKid("Ann", 43.25, 76.95, "Abay 1") }
        await(15) { cards(controller.get()).adapter?.itemCount == 1 }
        openSheet(controller.get())
        // restore destroys the activity while the sheet is open and builds a new one from the
        // saved state.
        val main = restore(controller)
        val home = home(main)
        // Both the reloaded cards and the re-created sheet's view must be back.
        await(15) { cards(main).adapter?.itemCount == 1 && home.childFragmentManager.findFragmentByTag(KidBottomSheetFragment.TAG)?.view != null }
        val sheet = home.childFragmentManager.findFragmentByTag(KidBottomSheetFragment.TAG)!!.requireView()
        assertTrue(texts(sheet).containsAll(listOf("Ann", "Abay 1")))
        // "$deviceId-0" is Ann's id as addKid builds it.
        backend.setChildLocation(deviceId, "$deviceId-0", 43.26, 76.96, "Tole bi 3", "Talgar")
        sheet.byId<View>(R.id.lastUpdatedTimeView).performClick()
        await(15) { "Tole bi 3" in texts(sheet) }
    }

    @Test
    fun theSignalStillGoesAfterTheListShrinksBelowTheShownCard() {
        // Ann is first and has no position; Bob is second and active, so only his card opens a
        // sheet.
        val main = returningUser { addKid("Ann"); addKid("Bob", 43.35, 76.85, "Abay 5") }.get()
        await(15) { cards(main).adapter?.itemCount == 2 }
        cards(main).smoothScrollToPosition(1)
        await(15) { passTime(100); mapIn(home(main)).cameraPosition.target == LatLng(43.35, 76.85) }
        tapCard(main, 1)
        await(15) { home(main).childFragmentManager.findFragmentByTag(KidBottomSheetFragment.TAG)?.view != null }
        val sheet = home(main).childFragmentManager.findFragmentByTag(KidBottomSheetFragment.TAG)!!.requireView()
        synchronized(backend) { backend.partyOf(deviceId)!!.children.removeAt(1) } // Bob is removed on another phone
        IntentUtils.callUpdateKidsListReceiver(app)
        // One kid is left, so position 1 of the shown card is now past the end of
        // MainActivity.kids.
        await(15) { MainActivity.kids.size == 1 }
        sheet.byId<View>(R.id.signalView).performClick()
        await(15) { main.supportFragmentManager.fragments.any { it is SendSignalDialogFragment && it.view != null } }
        // The signal must still reach the process dialog even though the shown card's position is
        // out of range.
        click(main.supportFragmentManager.fragments.first { it is SendSignalDialogFragment }.requireView(), app.getString(R.string.dialog_send_signal_send))
        await(15) { main.supportFragmentManager.fragments.any { it is SendSignalProcessDialogFragment } }
    }

    @Test
    fun thePendingKidsCodeIsShownAndShared() {
        // Without a position Bob is pending, so his party code CBob is offered for sharing.
        val main = returningUser { addKid("Bob") }.get()
        val card = main.byId<View>(R.id.shareWithKidView)
        // passTime on each check lets the card's showing run until it is visible.
        await(15) { passTime(100); card.visibility == View.VISIBLE }
        assertEquals("CBob", card.byId<TextView>(R.id.partyCodeTv).text.toString())
        card.byId<View>(R.id.shareTv).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Only the end of the text is checked: it must finish with ": CBob".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(": CBob"))
    }

    @Test
    fun thePlacesSuggestionShowsOnceAndItsDismissalIsStored() {
        val prefs = PreferenceImpl(app)
        // returningUser marks the suggestion as shown before the launch; resetting the flag in
        // prepare lets this launch show it.
        val main = returningUser { addKid("Ann", 43.25, 76.95, "Abay 1"); prefs.setIsCreatePlacesSuggestionShown(false) }.get()
        fun dialogs() = home(main).childFragmentManager.fragments.filterIsInstance<CreatePlaceDialogFragment>()
        // singleOrNull requires exactly one suggestion dialog, and it must be showing.
        await(15) { dialogs().singleOrNull()?.dialog?.isShowing == true }
        fun reload(address: String) { // the suggestion is checked after every load of the kids
            backend.setChildLocation(deviceId, "$deviceId-0", 43.25, 76.95, address, "Almaty")
            IntentUtils.callUpdateKidsListReceiver(app)
            await(15) { MainActivity.kids[0].address == address }
        }
        reload("Abay 2") // a reload while it shows adds no second one
        assertEquals(1, dialogs().size)
        // Got it dismisses the suggestion, and the stored flag is then checked.
        click(dialogs()[0].requireView(), app.getString(R.string.got_it))
        await(15) { dialogs().isEmpty() }
        assertTrue(prefs.isCreatePlaceSuggestionShown())
        // Another reload after the dismissal adds no suggestion.
        reload("Abay 3")
        assertTrue(dialogs().isEmpty())
    }
}
