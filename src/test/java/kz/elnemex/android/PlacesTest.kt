/*
 * Drives the places tab end to end under Robolectric against the shared `backend`. Each test seeds
 * the party's places, then `openPlaces` runs onboarding, relaunches the launcher and opens the
 * tab. The test then taps rows, option menus and dialogs and checks the map camera, the screen's
 * views and the places stored in the backend. `screen()` resolves the top destination of the
 * places tab's own navigation host, so every `view` lookup follows the app's navigation.
 * `openPlaces` must run before any other helper, because it sets `main` and `controller`, which
 * all lookups read. `await` turns timeouts into failures that name the current screen and its
 * texts.
 */
package kz.elnemex.android

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import kz.elnemex.android.common.Preference
import kz.elnemex.android.ui.core.ui.CustomCircleView
import kz.elnemex.android.ui.launch.LaunchScreenActivity
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.ui.main.places.PlacesFragment
import kz.elnemex.android.ui.main.places.create.CreatePlaceFragment
import kz.elnemex.android.ui.main.places.edit.EditPlaceFragment
import kz.elnemex.android.ui.main.places.pre_create.PreCreatePlaceFragment
import kz.elnemex.android.ui.main.places.pre_edit.PreEditPlaceFragment
import kz.elnemex.android.ui.subscription.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Issue 11: the places tab (browse, create, edit, delete) as a returning user reaches it. */
class PlacesTest : HostTest() {
    /**
     * Reassigned by `recreate` in the recreation test, so every lookup reads the activity that is
     * currently shown; `controller` is kept so that same activity can be rebuilt.
     */
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value, so after a recreation it returns the new window's decor
     * view instead of the destroyed one.
     */
    private val root: View get() = main.window.decorView
    private val pref get() = KoinContextHandler.get().get<Preference>()
    /**
     * The backend party's live list: adding to it or clearing it changes what the app loads next;
     * the `!!` fails if the device has no party yet.
     */
    private val places get() = backend.partyOf(deviceId)!!.places

    /**
     * Catches the `IllegalStateException` from `waitUntil` and rethrows it as an `AssertionError`.
     * The screen name and texts are added only once `main` is set, since `screen()` and `root`
     * both read it; before `MainActivity` exists the message is just "timed out".
     */
    private fun await(condition: () -> Boolean) = try { waitUntil(40, step = 50) { condition() } } catch (e: IllegalStateException) {
        throw AssertionError(if (::main.isInitialized) "timed out on ${screen().javaClass.simpleName}: ${texts(root)}" else "timed out", e)
    }

    /** First launch (onboarding up to the subscription screen), [setUp] on the backend, the launcher again, then the Places tab. */
    private fun openPlaces(active: Boolean, setUp: () -> Unit = {}) {
        val first = launch(LaunchScreenActivity::class.java).get()
        repeat(3) { // each onboarding page holds Next back until its animation ends
            // Waiting for Next to turn disabled first ensures the following enabled state belongs
            // to the new page, not the previous page's button.
            await { first.findViewById<View>(R.id.nextButton)?.isEnabled == false }
            await { first.findViewById<View>(R.id.nextButton)!!.isEnabled }
            click(first.window.decorView, "Next")
        }
        // The onboarding flag must be saved before `setUp` changes the backend, so the second
        // launch goes the returning-user way and loads the seeded data.
        await { pref.isOnBoardingShown() }
        setUp()
        // For an active user the account gets a subscription record before the relaunch, so the
        // launcher stores the active state in preferences.
        if (active) backend.accounts[deviceId]!!.subscription = Backend.Subscription("", true, false, "subscription_monthly")
        val again = launch(LaunchScreenActivity::class.java).get()
        var next: Intent? = null
        // Reading `nextStartedActivity` consumes it, so `next` keeps the first intent found. The
        // loop also waits until the stored subscription flag equals `active`; for example, with
        // `active = false` it waits for `false`.
        await { next = next ?: shadowOf(again).nextStartedActivity; next != null && pref.isSubscriptionActive() == active }
        // Built with the launcher's own intent, so whatever the launcher put into it reaches
        // `MainActivity`.
        controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        main = controller.get()
        await { pref.parentDefaultPartyId.isNotEmpty() } // the map tab has loaded the family
        // The tab is opened only after the family is known, so the places list has a party to load
        // from.
        main.findViewById<View>(R.id.navigation_places)!!.performClick()
    }

    /** Lets [millis] pass frame by frame, as animations see it. */
    private fun play(millis: Long) = repeat((millis / 20).toInt()) { passTime(20) }

    /**
     * Ids are "9" followed by the current list size, so on an empty list the first place is "90"
     * and the next is "91". The address is the title plus " street".
     */
    private fun addPlace(title: String, icon: String, lat: Double, lon: Double, radius: Int) =
        Backend.Place("9" + places.size, backend.partyOf(deviceId)!!.id, title, icon, "$title street", lat, lon, radius).also { places.add(it) }

    /**
     * The places tab's host fragment is found by the tag "tab_" plus the menu item id; its primary
     * navigation fragment is the destination on top, and `!!` fails if there is none.
     */
    private fun screen(): Fragment =
        (main.supportFragmentManager.findFragmentByTag("tab_${R.id.navigation_places}") as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /**
     * `requireView` throws if the current screen's view is not created yet, so callers `await` the
     * screen type first.
     */
    private fun <T : View> view(id: Int): T = screen().requireView().findViewById<T>(id)!!

    /**
     * `getMapAsync` may deliver later than the call returns, so the callback only records the map
     * and `await` polls until it has arrived.
     */
    private fun map(): GoogleMap {
        var map: GoogleMap? = null
        (screen().childFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment)
            .getMapAsync(object : OnMapReadyCallback { override fun onMapReady(googleMap: GoogleMap) { map = googleMap } })
        await { map != null }
        return map!!
    }

    /** A tap on the row that shows [text]. */
    private fun row(text: String) = (find(root, text)!!.parent as View)
    /**
     * Climbs from the label to its row's parent and looks there for the two-dots button, so that
     * button must sit beside the row in the same parent.
     */
    private fun options(title: String) = (row(title).parent as View).findViewById<View>(R.id.twoDotsImageView)!!.performClick()

    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Drains `nextStartedActivity` until it returns null, so each call gives only the activities
     * started since the previous call, in order.
     */
    private fun started() = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component!!.className }.toList()
    /**
     * `createdFromResId` tells which drawable resource the image was made from, so icons are
     * compared by resource id.
     */
    private fun iconOf(id: Int) = shadowOf((view<ImageView>(id)).drawable).createdFromResId
    /**
     * Reads every text in the variants list, including suggestion rows such as "Add" when no place
     * exists.
     */
    private fun shownTitles() = texts(view(R.id.placeVariantsRecyclerView))
    /** The backend's only place: title, icon, address, latitude, longitude, radius. */
    private fun onlyPlace() = places.single().let { listOf(it.title, it.icon, it.address, "${it.latitude}", "${it.longitude}", "${it.radius}") }

    @Test
    fun withoutSubscriptionEachPlaceActionOpensTheSubscriptionScreen() {
        openPlaces(false) { addPlace("Lyceum", "school", 43.2, 76.9, 200) }
        await { find(root, "Lyceum") != null }
        // Drains the activities started while opening the tab, so each check in the loop sees only
        // what its own tap started.
        started()
        for (action in listOf({ row("Lyceum").performClick() }, { options("Lyceum") }, { row("Add a place").performClick() })) {
            action()
            waitUntil { true }
            // Each tap (row, options button, "Add a place") must start `SubscriptionActivity`
            // exactly once and nothing else.
            assertEquals(listOf(SubscriptionActivity::class.java.name), started())
        }
        // After all three taps the tab is unchanged: still the list, the camera still at latitude
        // 0, and no options dialog opened.
        assertTrue(screen() is PlacesFragment)
        assertEquals(0.0, map().cameraPosition.target.latitude, 0.0)
        assertTrue(screen().childFragmentManager.fragments.none { it is DialogFragment })
    }

    @Test
    fun tappingAPlaceShowsItOnTheMapWithItsRadiusAndIcon() {
        openPlaces(true) { addPlace("Cottage", "home", 43.25, 76.95, 150); addPlace("Gym", "sport", 43.3, 77.0, 400) }
        await { find(root, "Gym") != null }
        // Titles are shown in the order the places were added.
        assertEquals(listOf("Cottage", "Gym"), shownTitles())
        row("Gym").performClick()
        waitUntil { true }
        assertEquals(LatLng(43.3, 77.0), map().cameraPosition.target)
        // While a place is shown, the map cannot be scrolled away from it.
        assertFalse(map().uiSettings.isScrollGesturesEnabled)
        // The radius circle and the marker take Gym's stored radius of 400 and its "sport" icon.
        assertEquals(400, view<CustomCircleView>(R.id.placeRadiusView).circleRadius)
        assertEquals(R.drawable.ic_place_sport, iconOf(R.id.placeMarkerImageView))
    }

    @Test
    fun createAPlaceFromASuggestion() {
        openPlaces(true)
        val suggestion = view<View>(R.id.createNewPlaceSuggestionView)
        // At 2 s the 1.5 s fade-in is over and the hold has not ended, so the view must be fully
        // visible.
        play(2000) // fades in over 1.5 s, stays 1.5 s, fades out over 1.5 s
        assertEquals(View.VISIBLE to 1f, suggestion.visibility to suggestion.alpha)
        // By 5 s in total, the 4.5 s of fade-in, hold and fade-out are done.
        play(3000)
        assertEquals(View.INVISIBLE, suggestion.visibility)
        // With no place stored, the list offers suggestions, each followed by an "Add" row.
        await { shownTitles() == listOf("Home", "Add", "School", "Add") }

        row("School").performClick()
        await { screen() is PreCreatePlaceFragment }
        passTime(100)
        assertEquals(300, view<SeekBar>(R.id.radiusSeekBar).progress)
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(43.25, 76.95), 15f))
        // The address line shows the camera's target with five decimals, so 43.25 becomes
        // "43.25000".
        await { view<TextView>(R.id.addressTextView).text.toString() == "43.25000, 76.95000" }
        play(500) // the pin's jump ends (Robolectric would end it after the screen is gone)
        click(root, "Next")

        await { screen() is CreatePlaceFragment }
        assertEquals(R.drawable.ic_place_area, iconOf(R.id.pickPlaceMarkerImageView))
        // Create stays disabled while the name field is empty.
        assertFalse(find(root, "Create")!!.isEnabled)
        // A name of only spaces enables Create, but the create is refused with a "title is
        // required" dialog and nothing reaches the backend.
        view<EditText>(R.id.placeNameEditText).setText("  ")
        click(root, "Create")
        await { find(dialog(), "title is required") != null }
        click(dialog(), "OK")
        assertTrue(places.isEmpty())
        view<EditText>(R.id.placeNameEditText).setText("Lyceum")
        click(root, "Create")

        await { screen() is PlacesFragment && find(root, "Lyceum") != null }
        // The stored address is the coordinate text, and the radius is the untouched default of
        // 300.
        assertEquals(listOf("Lyceum", "area", "43.25000, 76.95000", "43.25", "76.95", "300"), onlyPlace())
        assertEquals(listOf("Lyceum"), shownTitles())
        play(2000)
        // Once a place exists, the suggestion stays hidden at 2 s, the point where it was fully
        // visible before.
        assertEquals(View.INVISIBLE, view<View>(R.id.createNewPlaceSuggestionView).visibility)
    }

    @Test
    fun editAPlace() {
        openPlaces(true) { addPlace("Cottage", "home", 43.25, 76.95, 150) }
        await { find(root, "Cottage") != null }
        options("Cottage")
        await { find(dialog(), "Edit") != null }
        click(dialog(), "Edit")

        // The radius bar shows the stored 150 before the camera is checked, which shows the screen
        // has loaded the place.
        await { screen() is PreEditPlaceFragment && view<SeekBar>(R.id.radiusSeekBar).progress == 150 }
        assertEquals(LatLng(43.25, 76.95), map().cameraPosition.target)
        await { view<TextView>(R.id.addressTextView).text.toString() == "43.25000, 76.95000" }
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(43.26, 76.96), 16f))
        await { view<TextView>(R.id.addressTextView).text.toString() == "43.26000, 76.96000" }
        play(500)
        click(root, "Next")

        await { screen() is EditPlaceFragment && view<EditText>(R.id.placeNameEditText).text.toString() == "Cottage" }
        assertEquals(R.drawable.ic_place_home, iconOf(R.id.pickPlaceMarkerImageView))
        // An empty name disables Save; here the field is cleared outright, unlike the blank-name
        // case in the create test.
        view<EditText>(R.id.placeNameEditText).setText("")
        assertFalse(find(root, "Save")!!.isEnabled)
        view<EditText>(R.id.placeNameEditText).setText("Dacha")
        click(root, "Save")

        await { screen() is PlacesFragment && find(root, "Dacha") != null }
        // The edit changes the title, the coordinates and the coordinate address, and keeps the
        // icon and the 150 radius.
        assertEquals(listOf("Dacha", "home", "43.26000, 76.96000", "43.26", "76.96", "150"), onlyPlace())
    }

    @Test
    fun deleteAPlaceAndAFailedDelete() {
        openPlaces(true) { addPlace("Cottage", "home", 43.25, 76.95, 150); addPlace("Gym", "sport", 43.3, 77.0, 400) }
        await { find(root, "Gym") != null }
        options("Cottage")
        await { find(dialog(), "Delete") != null }
        click(dialog(), "Delete")
        await { shownTitles() == listOf("Gym") }
        // The deleted place is gone both from the list and from the backend.
        assertEquals(listOf("Gym"), places.map { it.title })

        places.clear() // removed meanwhile on another device
        options("Gym")
        await { find(dialog(), "Delete") != null }
        click(dialog(), "Delete")
        // The backend's error is shown in a dialog.
        await { find(dialog(), "Place not found") != null }
        // After the failed delete, the list still shows Gym.
        assertEquals(listOf("Gym"), shownTitles())
    }

    /** The map screens come back after the activity is recreated (as on rotation), before their new map is ready. */
    @Test
    fun placeScreensSurviveRecreation() {
        // with a child, so the map tab shows no add-kid dialog
        openPlaces(true) { backend.partyOf(deviceId)!!.children.add(Backend.Child("77", "Ann", "", "ANNCODE")) }
        // Robolectric's last focus step finds no view root while frames are paused; by then the activity is back.
        fun recreate() {
            // Only the expected NullPointerException is swallowed, matched by `windowFocusChanged`
            // in its stack; any other one is rethrown.
            try { controller.recreate() } catch (e: NullPointerException) { if (e.stackTrace.none { it.methodName == "windowFocusChanged" }) throw e }
            // `recreate` builds a new activity instance, so `main` must be read again before
            // `root` or `screen()` are used.
            main = controller.get()
            waitUntil { true }
        }
        await { find(root, "Add a place") != null }
        row("Add a place").performClick()
        await { screen() is PreCreatePlaceFragment }
        passTime(100)
        recreate()
        // After recreation the create screen keeps its default radius of 300.
        await { screen() is PreCreatePlaceFragment && view<SeekBar>(R.id.radiusSeekBar).progress == 300 }
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(43.3, 77.0), 15f))
        await { view<TextView>(R.id.addressTextView).text.toString() == "43.30000, 77.00000" }
        play(500) // the pin's jump ends (Robolectric would end it after the screen is gone)
        click(root, "Next")
        await { screen() is CreatePlaceFragment }
        recreate()
        // After recreation the name screen's map is back at the point picked before it.
        await { screen() is CreatePlaceFragment && map().cameraPosition.target == LatLng(43.3, 77.0) }
        view<EditText>(R.id.placeNameEditText).setText("Lyceum")
        click(root, "Create")

        await { screen() is PlacesFragment && find(root, "Lyceum") != null }
        options("Lyceum")
        await { find(dialog(), "Edit") != null }
        click(dialog(), "Edit")
        await { screen() is PreEditPlaceFragment && view<TextView>(R.id.addressTextView).text.toString() == "43.30000, 77.00000" }
        play(500)
        recreate()
        // The edit screen restores the radius of the place created above, which kept the 300
        // default.
        await { screen() is PreEditPlaceFragment && view<SeekBar>(R.id.radiusSeekBar).progress == 300 }
        assertEquals(LatLng(43.3, 77.0), map().cameraPosition.target)
        play(500)
        click(root, "Next")
        await { screen() is EditPlaceFragment }
        recreate()
        await { screen() is EditPlaceFragment && map().cameraPosition.target == LatLng(43.3, 77.0) }
    }
}
