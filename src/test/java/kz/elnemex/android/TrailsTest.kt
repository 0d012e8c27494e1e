/*
 * Tests the routes screen opened from a kid's sheet. Without a subscription it sends the user to
 * the subscription screen. With one it lists the day's trail as stays at places and moves between
 * them, and the calendar changes the day shown. All days are computed from the real current date,
 * so the "picked" and "empty" days fall inside the week the calendar shows. `rows(count)` waits
 * until the list has laid out all rows and reads rows 1 to count-1, because row 0 is the day's
 * map.
 */
package kz.elnemex.android

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import kz.elnemex.android.common.PreferenceImpl
import kz.elnemex.android.ui.main.home.HomeFragment
import kz.elnemex.android.ui.subscription.SubscriptionActivity
import kz.elnemex.android.ui.trails.TrailsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_YEAR

/**
 * A tall screen, so all three rows of the list can be laid out at once, as `rows` requires with
 * `childCount == count`.
 */
@Config(qualifiers = "w400dp-h1600dp")
class TrailsTest : HomeHost() {
    private fun day(offset: Int) = Calendar.getInstance().apply { add(DAY_OF_MONTH, offset) }
    /**
     * Returns local time in epoch seconds; the milliseconds left over from the current time are
     * dropped by the division, so `at(today, 8, 0)` is today at 08:00:00.
     */
    private fun at(day: Calendar, h: Int, m: Int, s: Int = 0) =
        (day.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m); set(Calendar.SECOND, s) }.timeInMillis / 1000

    @Test
    fun routesOpenTheSubscriptionScreenOrTheTrailOfTodayAndOfAPickedDay() {
        // The calendar shows today's week: "picked" is another day of it, "empty" one with no points.
        val today = day(0)
        // Walks back to the locale's first day of the week.
        val first = (today.clone() as Calendar).apply { while (get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) add(DAY_OF_MONTH, -1) }
        // If today is that first day, yesterday would fall in the previous week, so tomorrow is
        // picked instead.
        val picked = if (first.get(DAY_OF_YEAR) == today.get(DAY_OF_YEAR)) day(1) else day(-1)
        // The edge point lies 30 s outside today, on the side away from the picked day, so it
        // belongs to neither day's trail.
        val edge = if (picked.before(today)) at(day(1), 0, 0, 30) else at(day(-1), 23, 59, 30) // just outside today
        // The first day of the week that is not yesterday, today or tomorrow; one always exists,
        // since at most three of the seven days are excluded.
        val empty = (0..6).map { i -> (first.clone() as Calendar).apply { add(DAY_OF_MONTH, i) } }
            .first { c -> listOf(0, 1, -1).none { day(it).get(DAY_OF_YEAR) == c.get(DAY_OF_YEAR) } }

        lateinit var kid: Backend.Child
        var main = returningUser { kid = addKid("Ann", 43.25, 76.95, "Abay 1", timestamp = at(day(-30), 12, 0)) }.get()
        openSheet(main).requireView().byId<View>(R.id.routesView).performClick()
        // With no subscription, Routes starts `SubscriptionActivity`.
        await(15) { shadowOf(main).nextStartedActivity?.component?.className == SubscriptionActivity::class.java.name }

        val places = backend.partyOf(deviceId)!!.places
        // Two places with a 150 radius; the trail points below are measured against them.
        places.add(Backend.Place("9${deviceId.drop(6)}1", "", "Home", "home", "", 43.2, 76.9, 150))
        places.add(Backend.Place("9${deviceId.drop(6)}2", "", "School", "school", "", 43.23, 76.95, 150))
        fun point(lat: Double, lon: Double, t: Long) = backend.addTrailPoint(deviceId, kid.id, lat, lon, t)
        // Today: 08:00 and 08:30 at Home (0.0002 degrees off still counts as Home), a point
        // between the places at 08:40, then School at 08:50 and 09:20.
        point(43.2, 76.9, at(today, 8, 0)); point(43.2002, 76.9, at(today, 8, 30)); point(43.215, 76.925, at(today, 8, 40))
        point(43.23, 76.95, at(today, 8, 50)); point(43.2301, 76.95, at(today, 9, 20)); point(44.0, 77.0, edge)
        point(43.23, 76.95, at(picked, 10, 0)); point(43.23, 76.9501, at(picked, 10, 30))
        point(43.3, 77.0, at(picked, 11, 0)); point(43.3001, 77.0, at(picked, 11, 30)) // in no place: its address shows

        // Subscribed (set in the backend stand-in by this test), the user starts the app again and opens the routes.
        backend.accounts[deviceId]!!.subscription = Backend.Subscription("", true, false, "subscription_monthly")
        main = returningUser().get()
        // Waits until the relaunch has stored the active subscription before opening the routes.
        await(15) { PreferenceImpl(app).isSubscriptionActive() }
        openSheet(main).requireView().byId<View>(R.id.routesView).performClick()
        await(15) { (tabTop(main, R.id.navigation_home) as? TrailsFragment)?.view != null }
        val trails = tabTop(main, R.id.navigation_home)!!.requireView()
        val rv = trails.byId<RecyclerView>(R.id.trailsRv)
        fun rows(count: Int): List<List<String>> {
            await(15) { rv.visibility == View.VISIBLE && rv.adapter?.itemCount == count && rv.childCount == count }
            return (1..count - 1).map { texts(rv.findViewHolderForAdapterPosition(it)!!.itemView) } // row 0: the day's map
        }
        // Expected rows: a 30 min stay at Home, then a 20 min move from 08:30 to 08:50 followed by
        // a 30 min stay at School.
        assertEquals(listOf(listOf("Home", "08:00 – 08:30", "30 min"),
            listOf("Home", "08:00 – 08:30", "30 min", "08:30 – 08:50", "20 min", "School", "08:50 – 09:20", "30 min")), rows(3))
        val row = rv.findViewHolderForAdapterPosition(2)!!.itemView
        // The move row shows the status icons for both its start and its end place.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.fromPlaceStatusIv, R.id.toPlaceStatusIv).map { row.byId<View>(it).visibility })

        val calendar = trails.byId<View>(R.id.calendarView)
        click(calendar, picked.get(DAY_OF_MONTH).toString())
        // On the picked day, a stay that is in no place shows its coordinates as its address.
        assertEquals(listOf(listOf("School", "10:00 – 10:30", "30 min"),
            listOf("School", "10:00 – 10:30", "30 min", "10:30 – 11:00", "30 min", "2", "43.30000, 77.00000", "11:00 – 11:30", "30 min")), rows(3))
        click(calendar, empty.get(DAY_OF_MONTH).toString())
        // A day with no points hides the list and shows the empty view.
        await(15) { trails.byId<View>(R.id.noTrailsView).isShown && rv.visibility == View.GONE }
        // Two days picked in quick succession: only the last one's trails show.
        click(calendar, picked.get(DAY_OF_MONTH).toString())
        click(calendar, today.get(DAY_OF_MONTH).toString())
        // The list shows today's trail (first row "Home"), not the picked day's.
        assertEquals("Home", rows(3)[0][0])
        // The kid was removed on another phone meanwhile: the day shows no trails.
        synchronized(backend) { backend.partyOf(deviceId)!!.children.clear() }
        click(calendar, picked.get(DAY_OF_MONTH).toString())
        // The same picked day now shows no trails, since the kid no longer exists.
        await(15) { trails.byId<View>(R.id.noTrailsView).isShown && rv.visibility == View.GONE }

        trails.byId<View>(R.id.backIv).performClick()
        // The back icon returns the home tab to `HomeFragment`.
        await(15) { tabTop(main, R.id.navigation_home) is HomeFragment }
    }
}
