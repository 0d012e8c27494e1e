/*
 * Drives a returning user's home tab end to end against the test backend. HomeHost reaches the
 * home fragment, its kid cards and map; it also seeds kids into this device's party and opens a
 * kid's bottom sheet. HomeTest uses these helpers to check tab back stacks across recreation, how
 * kids are stored, drawn and reloaded, the loader after a failed party request, the add-kid dialog
 * for an empty party, the find-me permission flow and what card taps open. Kids are seeded inside
 * returningUser's prepare block, after the launch has registered the device and before the main
 * screen loads its party.
 */
package kz.elnemex.android

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import kz.elnemex.android.common.PreferenceImpl
import kz.elnemex.android.common.models.SettingsDTO
import kz.elnemex.android.ui.browser.BrowserFragment
import kz.elnemex.android.ui.dialogs.kid_add.AddKidFragment
import kz.elnemex.android.ui.dialogs.kid_edit.EditKidFragment
import kz.elnemex.android.ui.dialogs.location_permission.LocationPermissionDialogFragment
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.ui.main.home.HomeFragment
import kz.elnemex.android.ui.main.home.kid.KidBottomSheetFragment
import kz.elnemex.android.ui.main.places.PlacesFragment
import kz.elnemex.android.ui.main.settings.SettingsFragment
import kz.elnemex.android.utils.IntentUtils
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Reads a returning user's home tab; shared by HomeTest, KidSheetTest and TrailsTest. */
abstract class HomeHost : HostTest() {
    /**
     * The top fragment of the home tab; the cast throws if anything else is on top of that tab.
     */
    fun home(main: MainActivity): HomeFragment = tabTop(main, R.id.navigation_home) as HomeFragment

    fun cards(main: MainActivity): RecyclerView = home(main).requireView().byId(R.id.kidRecyclerView)

    /**
     * getMapAsync answers through a callback, so the map is captured into a local. The test waits
     * until the callback has set it, which is what the !! below relies on.
     */
    fun mapIn(home: Fragment): GoogleMap {
        var map: GoogleMap? = null
        (home.childFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment)
            .getMapAsync(object : OnMapReadyCallback { override fun onMapReady(googleMap: GoogleMap) { map = googleMap } })
        await(15) { map != null }
        return map!!
    }

    /** Adds a kid to this device's party as its phone would join; with a position it is "Active". */
    fun addKid(name: String, lat: Double? = null, lon: Double? = null, address: String? = null, timestamp: Long = System.currentTimeMillis() / 1000): Backend.Child {
        // The device's party must already exist, which returningUser's launch provides, so addKid
        // is for the prepare block or later.
        val party = backend.partyOf(deviceId)!!
        // Ids follow the party size at the time of adding, so the first kid is "$deviceId-0" and
        // the second "$deviceId-1"; KidSheetTest relies on the first. The code is "C" plus the
        // name, for example "CBob".
        val kid = Backend.Child("$deviceId-${party.children.size}", name, "", "C$name")
        // The backend answers requests on other threads, so its lists are changed only under its
        // lock.
        synchronized(backend) { party.children.add(kid) }
        // lon must be given whenever lat is. The city Almaty is sent only together with an
        // address, so a kid placed without an address gets no city.
        if (lat != null) backend.setChildLocation(deviceId, kid.id, lat, lon!!, address, address?.let { "Almaty" }, "Kazakhstan", 80, timestamp)
        return kid
    }

    /** Taps the kid's card; an active kid's opens the sheet. */
    fun tapCard(main: MainActivity, position: Int) {
        // Scrolling first makes the RecyclerView bind a holder for the position; a card far off
        // screen has none until then.
        cards(main).scrollToPosition(position)
        await(15) { cards(main).findViewHolderForAdapterPosition(position) != null }
        cards(main).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Always taps the first card, so the first kid must be active for the sheet to open.
     */
    fun openSheet(main: MainActivity): KidBottomSheetFragment {
        tapCard(main, 0)
        // The sheet lives in the home fragment's child manager and is found by its tag once its
        // view exists.
        await(15) { home(main).childFragmentManager.findFragmentByTag(KidBottomSheetFragment.TAG)?.view != null }
        return home(main).childFragmentManager.findFragmentByTag(KidBottomSheetFragment.TAG) as KidBottomSheetFragment
    }
}

class HomeTest : HomeHost() {

    /**
     * Exactly one of the four tab containers must be visible; single throws if none is or if more
     * than one is.
     */
    private fun shownTab(main: MainActivity) = listOf(R.id.homeTabContainer, R.id.placesTabContainer, R.id.notificationsTabContainer,
        R.id.settingsTabContainer).single { main.byId<View>(it).visibility == View.VISIBLE }

    @Test
    fun tabsKeepTheirOwnBackStacksThroughBackAndRecreation() {
        // The settings are put on the backend account before the main screen loads them, so
        // accountSettings must match SettingsDTO(false, true, false).
        val controller = returningUser {
            addKid("Ann", 43.25, 76.95, "Abay 1")
            backend.accounts[deviceId]!!.settings = Backend.Settings(false, true, false)
        }
        var main = controller.get()
        await(15) { main.accountSettings != null }
        assertEquals(SettingsDTO(false, true, false), main.accountSettings)

        // The support row pushes a browser onto the settings tab. Switching to places and back
        // must still show the browser, so each tab keeps its own stack.
        tab(main, R.id.navigation_settings)
        await(15) { tabTop(main, R.id.navigation_settings) is SettingsFragment }
        tabTop(main, R.id.navigation_settings)!!.requireView().byId<View>(R.id.supportView).performClick()
        await(15) { tabTop(main, R.id.navigation_settings) is BrowserFragment }
        tab(main, R.id.navigation_places)
        await(15) { tabTop(main, R.id.navigation_places) is PlacesFragment }
        tab(main, R.id.navigation_settings)
        assertTrue(tabTop(main, R.id.navigation_settings) is BrowserFragment)

        val state = Bundle() // the system keeps this while it rebuilds the activity
        // Pausing, stopping, saving and destroying, then building a new activity from the same
        // intent and bundle, recreates the screen as the system would.
        controller.pause().stop().saveInstanceState(state).destroy()
        main = Robolectric.buildActivity(MainActivity::class.java, controller.intent).setup(state).get()
        // A condition that is already true just lets pending work run once before the checks.
        await(15) { true }
        assertEquals(R.id.settingsTabContainer, shownTab(main))
        assertTrue(tabTop(main, R.id.navigation_settings) is BrowserFragment)

        // Each back is recorded after it settles. The first pops the browser within settings, the
        // second returns to places, the third to settings and the fourth to home. The tab history
        // therefore survived the recreation.
        val backs = (1..4).map { main.onBackPressed(); await(15) { true }; shownTab(main) }
        assertEquals(listOf(R.id.settingsTabContainer, R.id.placesTabContainer, R.id.settingsTabContainer, R.id.homeTabContainer), backs)
        // The back presses left the settings tab's own stack at its root.
        assertTrue(tabTop(main, R.id.navigation_settings) is SettingsFragment)
        assertEquals(R.id.navigation_home, main.byId<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
        // On home with nothing left to go back to, back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun kidsAreStoredAndDrawnAndFollowCardsMarkersAndReloads() {
        val main = returningUser {
            addKid("Ann", 43.25, 76.95, "Abay 1")
            addKid("Bob", 43.35, 76.85) // no address yet: the map location lookup fills it
            // deviceId.drop(6) strips "device", so on device3 the place id is "773".
            backend.partyOf(deviceId)!!.places.add(Backend.Place("77${deviceId.drop(6)}", "", "School", "school", "", 43.3, 76.9, 150))
        }.get()
        val cards = cards(main)
        // Bob came without an address. The app fills it from his coordinates with five decimals,
        // "43.35000, 76.85000".
        await(15) { cards.adapter?.itemCount == 2 && MainActivity.kids.getOrNull(1)?.address == "43.35000, 76.85000" }
        val party = backend.partyOf(deviceId)!!
        // Loading the party stores its id as the default party in the preferences.
        assertEquals(party.id, PreferenceImpl(app).parentDefaultPartyId)
        val colors = app.resources.getStringArray(R.array.kids_cards_colors)
        // Card colors follow list position through the kids_cards_colors array.
        assertEquals(listOf(colors[0], colors[1]), MainActivity.kids.map { it.cardColor })
        assertTrue(texts(cards).containsAll(listOf("Ann", "Abay 1")))
        val map = mapIn(home(main))
        assertEquals(3, map.markers.size) // two kids and the place
        assertEquals(4, map.circles.size) // a still and a pulsing circle per kid
        // The camera starts on the first kid at zoom 14.
        assertEquals(CameraPosition(LatLng(43.25, 76.95), 14f), map.cameraPosition)

        cards.smoothScrollToPosition(1)
        // Centering Bob's card moves the camera to him. The passTime inside the condition moves
        // the smooth scroll and the camera animation forward on every check.
        await(15) { passTime(100); map.cameraPosition.target == LatLng(43.35, 76.85) }
        val bob = map.markers.first { it.position == LatLng(43.35, 76.85) }
        // Sorted so that index 0 is the still circle and index 1 the pulsing one.
        fun radii() = map.circles.filter { it.center == bob.position }.map { it.radius }.sorted()
        map.markerClickListener!!.onMarkerClick(bob)
        // A marker click starts the pulse: the larger circle grows past 300 while the still one
        // stays at 200. Two seconds later both are back at 200.
        await(15) { radii()[1] > 300.0 && radii()[0] == 200.0 }
        passTime(2000)
        assertEquals(listOf(200.0, 200.0), radii())

        // The client configuration's interval reloads the list, after a failed reload too; so does the UPDATE_KIDS_LIST
        // broadcast.
        val login = synchronized(backend) { backend.sessions.remove(deviceId)!! }
        // With the session gone, the reload the interval triggers is rejected. Restoring the
        // session below proves the timer keeps running after a failure.
        passTime(backend.childListUpdateRequestInterval * 1000) // this reload fails
        val http = KoinContextHandler.get().get<OkHttpClient>().dispatcher()
        // The sleep lets the failing call reach OkHttp's dispatcher. The wait then ensures no call
        // is still running before the session comes back, so the failed reload cannot succeed
        // late.
        Thread.sleep(500); await(15) { http.runningCallsCount() == 0 }
        synchronized(backend) { backend.sessions[deviceId] = login }
        backend.setChildLocation(deviceId, party.children[0].id, 43.26, 76.96, "Abay 9", "Almaty")
        passTime(backend.childListUpdateRequestInterval * 1000)
        // The next interval tick picks up Ann's new position and address.
        await(15) { map.markers.any { it.position == LatLng(43.26, 76.96) } && MainActivity.kids[0].address == "Abay 9" }
        backend.setChildLocation(deviceId, party.children[0].id, 43.27, 76.97, "Abay 20", "Almaty")
        // The broadcast reloads at once, without waiting for the interval.
        IntentUtils.callUpdateKidsListReceiver(app)
        await(15) { map.markers.any { it.position == LatLng(43.27, 76.97) } }

        // Back on Ann's card her marker and circle are put on top where she is now.
        cards.smoothScrollToPosition(0)
        await(15) { passTime(100); map.cameraPosition.target == LatLng(43.27, 76.97) }
        // Ann's marker moved rather than a new one being added: there are three markers, for Ann,
        // Bob and the place.
        assertEquals(setOf(LatLng(43.27, 76.97), bob.position, LatLng(43.3, 76.9)), map.markers.map { it.position }.toSet())
        assertEquals(2, map.circles.count { it.center == LatLng(43.27, 76.97) })
    }

    @Test
    fun aFailedPartyRequestHidesTheLoader() {
        // Removing the session before the main screen opens makes its party request fail.
        val main = returningUser { synchronized(backend) { backend.sessions.remove(deviceId) } }.get()
        await(15) { main.byId<View>(R.id.loaderView).visibility == View.GONE }
        IntentUtils.callUpdateKidsListReceiver(app) // a reload asked for with no party does nothing
        // One settle pass; the test holds as long as nothing throws.
        await(15) { true }
    }

    @Test
    fun anEmptyPartyOpensTheAddKidDialog() {
        val main = returningUser().get()
        // The dialog must be showing, not just added, when the party has no kids.
        await(15) { main.supportFragmentManager.fragments.any { it is AddKidFragment && it.dialog?.isShowing == true } }
    }

    @Test
    fun findMeAsksForThePermissionThenPutsTheUserOnTheMapAndAFailedConnectionShowsTheCard() {
        val main = returningUser { addKid("Ann", 43.25, 76.95, "Abay 1") }.get()
        val home = home(main)
        val map = mapIn(home)
        // The camera first centres on Ann, so a later move to here can only come from find-me.
        await(15) { map.cameraPosition.target == LatLng(43.25, 76.95) }
        home.requireView().byId<View>(R.id.findMeView).performClick()
        // Without the permission, find-me first shows the app's own explanation dialog; its Allow
        // asks the system.
        await(15) { main.supportFragmentManager.fragments.any { it is LocationPermissionDialogFragment } }
        click(main.supportFragmentManager.fragments.first { it is LocationPermissionDialogFragment }.requireView(), "Allow")
        await(15) { shadowOf(main).lastRequestedPermission != null }
        val request = shadowOf(main).lastRequestedPermission
        // The mask keeps the low 16 bits, where the request code sits even when a fragment made
        // the request, here 101.
        assertEquals(listOf(101, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            listOf(request.requestCode and 0xffff) + request.requestedPermissions)

        val here = LatLng(43.1, 76.8)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A last known GPS location stamped now lets the app place the user right after the grant.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = here.latitude; longitude = here.longitude; time = System.currentTimeMillis() })
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The grant is delivered by hand; both results are 0, which is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        await(15) { map.markers.any { it.position == here } }
        // The user gets a still and a pulsing circle, as a kid does.
        assertEquals(2, map.circles.count { it.center == here })
        home.requireView().byId<View>(R.id.findMeView).performClick()
        await(15) { map.cameraPosition.target == here }

        // Two failures 500 ms apart must add the geolocation error card only once.
        repeat(2) { home.onConnectionFailed(ConnectionResult(ConnectionResult.SERVICE_MISSING)); passTime(500) }
        assertEquals(1, texts(main.byId<View>(R.id.notificationsRv)).count { it == app.getString(R.string.utils_card_geolocation_error) })
    }

    @Test
    fun cardsOpenTheSheetOrTheEditDialogAndRefreshReloadsTheKid() {
        val now = System.currentTimeMillis() / 1000
        val main = returningUser {
            // A position three hours old is shown in the sheet as "3 hr. ago".
            addKid("Ann", 43.25, 76.95, "Abay 1", timestamp = now - 3 * 3600)
            // Bob has no position, so his card opens the edit dialog instead of the sheet.
            addKid("Bob")
        }.get()
        await(15) { cards(main).adapter?.itemCount == 2 }
        val sheet = openSheet(main)
        val shown = texts(sheet.requireView())
        // The sheet joins city and country with a comma and shows the coordinates as given, unlike
        // the five-decimal address filled for kids without one.
        assertTrue(shown.containsAll(listOf("Ann", "Abay 1", "Almaty, Kazakhstan", "43.25, 76.95", "3 hr. ago")))

        val ann = backend.partyOf(deviceId)!!.children[0]
        backend.setChildLocation(deviceId, ann.id, 43.26, 76.96, "Tole bi 3", "Talgar", "Kazakhstan", 50, now)
        // Tapping the last-updated time reloads this kid and picks up the backend's new position,
        // address and city.
        sheet.requireView().byId<View>(R.id.lastUpdatedTimeView).performClick()
        await(15) { "43.26, 76.96" in texts(sheet.requireView()) }
        assertTrue(texts(sheet.requireView()).containsAll(listOf("Tole bi 3", "Talgar, Kazakhstan")))
        sheet.dismiss()

        // Bob's card is second and, being inactive, opens the edit dialog.
        tapCard(main, 1)
        await(15) { main.supportFragmentManager.fragments.any { it is EditKidFragment } }
    }
}
