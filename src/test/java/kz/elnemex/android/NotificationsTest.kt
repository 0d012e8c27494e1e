/*
 * Tests how pushes reach FirebasePushService and what the app then shows, both in MainActivity's
 * in-app card list and in the notifications journal tab. The top-level helpers wait while moving
 * the clock, look views up by id, switch bottom tabs and read the rows a recycler view has laid
 * out. The test class seeds the device's party in the backend object under a lock on it, either
 * inside returningUser's block before the app starts or while it runs. Each test then drives
 * pushes, taps, pulls and passTime, and checks the rows shown or what the backend holds.
 */
package kz.elnemex.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.Backend
import com.google.android.gms.common.ConnectionResult
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import kz.elnemex.android.common.models.NotificationDTO
import kz.elnemex.android.common.models.NotificationWithActionDTO
import kz.elnemex.android.common.service.FirebasePushService
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.ui.dialogs.error.ErrorDialogFragment
import kz.elnemex.android.ui.launch.LaunchScreenActivity
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.ui.main.notifications.journal.NotificationJournalAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Waits as [HostTest.waitUntil] does, moving the clock on too: a pending layout holds back the network's answers until its frame runs. */
internal fun HostTest.await(seconds: Int = 30, condition: () -> Boolean) = waitUntil(seconds, step = 20) { condition() }

/**
 * The !! makes a missing id fail right at the lookup instead of as a null further on.
 */
internal fun <T : View> View.byId(id: Int): T = findViewById<T>(id)!!
internal fun <T : View> Activity.byId(id: Int): T = findViewById<T>(id)!!

/** Taps a bottom navigation tab. */
internal fun tab(main: MainActivity, id: Int) = main.byId<View>(R.id.bottomNavigationView).byId<View>(id).performClick()

/** The fragment on top of [tab]'s own back stack, if the tab has been made. */
internal fun tabTop(main: MainActivity, tab: Int): Fragment? =
    main.supportFragmentManager.findFragmentByTag("tab_$tab")?.childFragmentManager?.primaryNavigationFragment

/**
 * A tab that has not been opened yet has no top fragment, so this cast throws; open the tab first.
 */
internal fun shown(main: MainActivity, tab: Int) = tabTop(main, tab) as BaseFragment

/** The rows a recycler view shows, after its frames have run. */
internal fun HostTest.rows(list: RecyclerView): List<View> {
    // The short passTime lets pending frames lay the rows out; rows scrolled off screen have no
    // view holder and are dropped, so the list can be shorter than itemCount.
    passTime(50)
    return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
}

class NotificationsTest : HostTest() {
    /**
     * Tests index this by kid order: the first kid loaded takes palette[0], the second palette[1].
     */
    private val palette get() = app.resources.getStringArray(R.array.kids_cards_colors).map { Color.parseColor(it) }
    /**
     * Looked up on each read and fails on !! when the backend holds no party for the device.
     */
    private val party get() = backend.partyOf(deviceId)!!

    /**
     * Ids come from the current child count, so the first kid is "<deviceId>-0" and the next
     * "<deviceId>-1"; the add holds the backend lock because requests served meanwhile read the
     * same lists.
     */
    private fun kid(name: String) = Backend.Child("$deviceId-${party.children.size}", name, "", "C$name")
        .also { synchronized(backend) { party.children.add(it) } }

    private fun note(kid: Backend.Child, message: String) = synchronized(backend) {
        // Every note carries the same timestamp, and its id comes from the notification count,
        // numbered like the kids.
        party.notifications.add(Backend.Notification("$deviceId-n${party.notifications.size}", "placeIn", kid.id, "", message, 1_700_000_000))
    }

    /**
     * A fresh service is built and created for each push, so no state carries from one push to the
     * next through the service object.
     */
    private fun service() = Robolectric.buildService(FirebasePushService::class.java).create().get()

    /** Delivers a push as Firebase does: data keys, and a notification body when given. */
    private fun push(body: String?, vararg data: Pair<String, String>) {
        val bundle = Bundle()
        data.forEach { bundle.putString(it.first, it.second) }
        // With no body the bundle holds only data keys, which is how the reload-only push is sent.
        body?.let { bundle.putString("gcm.n.e", "1"); bundle.putString("gcm.n.body", it) }
        service().onMessageReceived(RemoteMessage(bundle))
    }

    /**
     * Ids are compared in order, so the kids must be given in the order the app holds them.
     */
    private fun kidsLoaded(vararg kids: Backend.Child) = await { MainActivity.kids.map { it.id } == kids.map { it.id } }

    /** MainActivity's in-app cards (the journal tab holds another list with the same id). */
    private fun cards(main: MainActivity) = (main.byId<View>(R.id.loaderView).parent as ViewGroup).let { g ->
        (0 until g.childCount).map { g.getChildAt(it) }.first { it.id == R.id.notificationsRv } as RecyclerView
    }

    private fun journal(main: MainActivity) = main.byId<View>(R.id.notificationsTabContainer)

    /**
     * The colour is the card's default background colour, which is what the palette values are
     * compared against.
     */
    private fun colour(row: View) = row.byId<CardView>(R.id.view).cardBackgroundColor.defaultColor

    /** A pull to refresh: the layout hands a finished pull to its listener when the spinner's view animation ends,
     *  which Robolectric doesn't report to the view, so the test hands it over. */
    private fun pull(main: MainActivity) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(journal(main).byId<SwipeRefreshLayout>(R.id.notificationsSwipeRefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /**
     * Anna exists before the launch and Ben is added afterwards; the data-only reloadChild push
     * must bring Ben in without adding a card.
     */
    @Test
    fun aPushReloadsTheKidsAndShowsCardsColouredByTheirKid() {
        lateinit var anna: Backend.Child
        val main = returningUser { anna = kid("Anna") }.get()
        kidsLoaded(anna)
        val ben = kid("Ben")
        push(null, "task" to "reloadChild")
        kidsLoaded(anna, ben)
        assertEquals(0, cards(main).adapter!!.itemCount)

        push("Anna arrived at School", "type" to "placeIn", "memberId" to anna.id)
        await { rows(cards(main)).size == 1 }
        var card = rows(cards(main))[0]
        assertEquals(listOf("Anna", "Anna arrived at School"), texts(card))
        // Anna is the first kid, so her card takes palette[0]; a placeIn card has no close button.
        assertEquals(palette[0], colour(card))
        assertNull(card.findViewById<View>(R.id.closeImageView))
        // After 3.5 s the card is still listed and by 4.5 s it has gone, so it vanishes somewhere
        // between the two.
        passTime(3500)
        assertEquals(1, cards(main).adapter!!.itemCount)
        passTime(1000)
        assertEquals(0, cards(main).adapter!!.itemCount)

        // An alert stays until closed; a kid the app doesn't know gets the next free colour and only the message.
        push("Alarm!", "type" to "CreateAlert", "memberId" to "someone")
        await { rows(cards(main)).size == 1 }
        card = rows(cards(main))[0]
        assertEquals(listOf("Alarm!"), texts(card))
        // Anna and Ben hold palette[0] and palette[1], so the unknown member gets palette[2], and
        // only the message shows because there is no kid name.
        assertEquals(palette[2], colour(card))
        passTime(10_000)
        // Ten seconds later the alert is still listed; only the close tap removes it.
        assertEquals(1, cards(main).adapter!!.itemCount)
        card.byId<View>(R.id.closeImageView).performClick()
        assertEquals(0, cards(main).adapter!!.itemCount)
    }

    @Test
    fun aColourlessAlertReadsBlackAndManyVanishingCardsAllGo() {
        val main = returningUser().get()
        // The card is added directly with no colour set, which is the case where the name must
        // read black.
        main.addNotificationToList(NotificationWithActionDTO().apply { message = "Alarm!"; icon = android.R.drawable.ic_dialog_alert })
        await { rows(cards(main)).size == 1 }
        assertEquals(Color.BLACK, rows(cards(main))[0].byId<TextView>(R.id.nameTextView).currentTextColor)
        rows(cards(main))[0].byId<View>(R.id.closeImageView).performClick()

        // More cards than the screen holds, then a scroll to the newest: the cards scrolled off wait, and each goes once shown.
        repeat(12) { push("Arrived $it", "type" to "placeIn", "memberId" to "someone"); await { true }; passTime(100) }
        cards(main).scrollToPosition(0)
        // Each check moves the clock another 200 ms, so the cards scrolled back into view can run
        // out; up to 60 seconds are allowed for all of them to go.
        await(60) { passTime(200); cards(main).adapter!!.itemCount == 0 }
    }

    @Test
    fun aJournalRowWithAnIconShowsTheIcon() {
        val main = returningUser().get()
        tab(main, R.id.navigation_notifications)
        val list = journal(main).byId<RecyclerView>(R.id.notificationsRv)
        val png = File(app.cacheDir, "icon.png")
        // An 8x8 PNG in the cache dir gives the row a file Uri the image loader can read.
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The backend stand-in sends no icons, so the row goes to the list directly.
        val row = Gson().fromJson("""{"icon": "${Uri.fromFile(png)}", "message": "Hi"}""", NotificationDTO::class.java)
        (list.adapter as NotificationJournalAdapter).setItems(listOf(row))
        await { rows(list).singleOrNull()?.byId<ImageView>(R.id.iconImageView)?.drawable != null }
    }

    @Test
    fun aNewPushTokenIsSentWithTheNextTokenRequest() {
        returningUser()
        service().onNewToken("push-$deviceId")
        // onNewToken does not reach the backend by itself; only the token request made by a later
        // LaunchScreenActivity start carries it.
        assertNotEquals("push-$deviceId", backend.pushTokens[deviceId])
        launch(LaunchScreenActivity::class.java)
        await { backend.pushTokens[deviceId] == "push-$deviceId" }
    }

    @Test
    fun theJournalListsThePartysNotificationsInTheirKidsColoursAndAPushRefreshesIt() {
        lateinit var anna: Backend.Child
        lateinit var ben: Backend.Child
        val main = returningUser {
            anna = kid("Anna"); ben = kid("Ben")
            note(anna, "Anna arrived at School"); note(ben, "Ben left Home")
        }.get()
        kidsLoaded(anna, ben)
        tab(main, R.id.navigation_notifications)
        val list = journal(main).byId<RecyclerView>(R.id.notificationsRv)
        await { rows(list).size == 2 }
        // Ben's note, added second, is listed first, in palette[1] as the second kid; Anna's
        // follows in palette[0].
        assertEquals(listOf(listOf("Ben", "Ben left Home"), listOf("Anna", "Anna arrived at School")), rows(list).map { texts(it) })
        assertEquals(listOf(palette[1], palette[0]), rows(list).map { colour(it) })

        note(anna, "Anna left School")
        // The note is stored before the push, so the reload the push triggers finds it and puts it
        // at the top.
        push("Anna left School", "type" to "placeOut", "memberId" to anna.id)
        await { rows(list).size == 3 }
        assertEquals(listOf("Anna", "Anna left School"), texts(rows(list)[0]))
    }

    @Test
    fun theJournalShowsItsEmptyViewReloadsOnAPullAndShowsBackendErrors() {
        lateinit var anna: Backend.Child
        val main = returningUser { anna = kid("Anna") }.get()
        kidsLoaded(anna)
        tab(main, R.id.navigation_notifications)
        val empty = journal(main).byId<TextView>(R.id.emptyView)
        await { empty.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_notifications), empty.text.toString())

        note(anna, "Anna arrived at School")
        val list = journal(main).byId<RecyclerView>(R.id.notificationsRv)
        // With a note now stored, the pull's reload fills the list and hides the empty view.
        pull(main)
        await { rows(list).size == 1 }
        assertEquals(View.GONE, empty.visibility)

        // Without a session the next request is refused, and the backend's message appears in an
        // ErrorDialogFragment.
        synchronized(backend) { backend.sessions.remove(deviceId) }
        pull(main)
        await { main.supportFragmentManager.fragments.any { it is ErrorDialogFragment && it.view != null } }
        val dialog = main.supportFragmentManager.fragments.first { it is ErrorDialogFragment }
        assertEquals("Not logged in", dialog.requireView().byId<TextView>(R.id.errorMessageTextView).text.toString())
    }

    @Test
    fun statusCardsForNoNetworkAndAFailedLocationConnectionShowOnce() {
        val main = returningUser {
            shadowOf(app.getSystemService(ConnectivityManager::class.java)!!).setActiveNetworkInfo(null)
        }.get()
        val noNetwork = app.getString(R.string.utils_card_no_network)
        await { rows(cards(main)).map { texts(it) } == listOf(listOf(noNetwork)) }
        // Visiting the tabs makes each tab's fragment, which shown() needs; moving between tabs
        // must not add a second no-network card.
        listOf(R.id.navigation_places, R.id.navigation_notifications, R.id.navigation_settings).forEach { tab(main, it); passTime(500) }
        listOf(R.id.navigation_home, R.id.navigation_settings, R.id.navigation_home).forEach {
            // Three failures reported from home and settings still give just one geolocation card,
            // listed above the no-network card.
            shown(main, it).onConnectionFailed(ConnectionResult(ConnectionResult.SERVICE_MISSING))
        }
        passTime(1000)
        assertEquals(listOf(listOf(app.getString(R.string.utils_card_geolocation_error)), listOf(noNetwork)),
            rows(cards(main)).map { texts(it) })
    }
}
