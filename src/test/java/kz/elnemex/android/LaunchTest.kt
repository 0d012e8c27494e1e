package kz.elnemex.android

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import backend.Backend
import io.reactivex.plugins.RxJavaPlugins
import kz.elnemex.android.common.Preference
import kz.elnemex.android.ui.launch.LaunchScreenActivity
import kz.elnemex.android.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

/** The launch steps a user takes, shared by the launch and subscription tests. */
abstract class LaunchSteps : HostTest() {
    /** Moves the main looper's clock on in small steps (delays, animations) while the network answers, until [condition]. */
    fun runUntil(seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            passTime(100)
            Thread.sleep(5)
        }
    }

    val preference: Preference get() = KoinJavaComponent.get(Preference::class.java)

    fun LaunchScreenActivity.at() = navController?.currentDestination?.id

    /** Starts the app as the launcher does and waits until the splash screen has moved on to [destination]. */
    fun launchTo(destination: Int): LaunchScreenActivity =
        launch(LaunchScreenActivity::class.java).get().also { a -> runUntil { a.at() == destination } }

    /** Taps Next on each of the three pages, once that page's animation has let the button go again. */
    fun passOnboarding(activity: Activity) {
        val root = activity.window.decorView
        val pager = activity.requireViewById<ViewPager2>(R.id.onBoardingViewPager)
        val next = activity.requireViewById<View>(R.id.nextButton)
        repeat(3) { page ->
            runUntil { pager.currentItem == page && !next.isEnabled }
            runUntil { next.isEnabled }
            click(root, "Next")
        }
    }

    /** The next activity the app starts, waited for. */
    fun started(activity: Activity): Intent {
        var intent: Intent? = null
        runUntil { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }
}

class LaunchTest : LaunchSteps() {

    @Test
    fun newDeviceRegistersThenOnboardsToThePaywall() {
        val activity = launchTo(R.id.onBoardingFragment)
        // login answered 42, the account was made under the device id and login repeated
        assertEquals(deviceId, backend.sessions[deviceId])
        assertEquals("device", backend.accounts[deviceId]!!.type)
        assertEquals(deviceId, backend.tokens[preference.authToken])
        assertEquals(deviceId, backend.tokenParams[deviceId]!!["udid"].asString)
        assertEquals(backend.subscriptionProductId, preference.getClientConfiguration()!!.configuration!!.subscriptionProductId)
        assertTrue(preference.isAuthorised())
        // The kids' place cards show their place icon (no icon given: the ice cream), not a card colour.
        val icon = activity.requireViewById<View>(R.id.girlPlaceView).requireViewById<ViewGroup>(R.id.placeIconCardView).getChildAt(0)
        assertTrue(icon.background is BitmapDrawable)
        passOnboarding(activity)
        runUntil { activity.at() == R.id.subscriptionFragment }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun subscriberOnboardsToMainAndLaterLaunchesGoStraightThere() {
        // The same phone's account exists (a reinstall): login answers 0 at once; it holds a subscription.
        val account = Backend.Account("a-$deviceId", deviceId, "device")
        account.subscription = Backend.Subscription("", true, false, backend.subscriptionProductId)
        synchronized(backend) {
            backend.accounts[deviceId] = account
            backend.parties.add(Backend.Party("p-$deviceId", account, "CODE42"))
        }
        val first = launchTo(R.id.onBoardingFragment)
        passOnboarding(first)
        assertEquals(MainActivity::class.java.name, started(first).component!!.className)
        assertTrue(preference.isSubscriptionActive())
        assertTrue(preference.isOnBoardingShown())

        // The subscription has lapsed: the next launch goes straight on and stores the new status.
        account.subscription = null
        val second = launch(LaunchScreenActivity::class.java).get()
        assertEquals(MainActivity::class.java.name, started(second).component!!.className)
        runUntil { !preference.isSubscriptionActive() }
        assertEquals(R.id.splashFragment, second.at())
    }

    @Test
    fun updateNeededLeadsToTheStorePage() {
        backend.minVersion = "99.0"
        try {
            val activity = launch(LaunchScreenActivity::class.java).get()
            var dialog: DialogFragment? = null
            runUntil { dialog = activity.supportFragmentManager.findFragmentByTag("NeedUpdateDialogFragment") as DialogFragment?; dialog?.view != null }
            click(dialog!!.requireView(), "Update")
            val store = started(activity)
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("market://details?id=" + app.packageName, store.dataString)
        } finally {
            backend.minVersion = null
        }
    }

    @Test
    fun anUpdateAnswerAfterTheAppIsClosedShowsNothing() {
        backend.minVersion = "99.0"
        val crashes = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { crashes.add(it) } // on a phone such an error ends the app
        try {
            // The user closes the app before the backend answers.
            synchronized(backend) { launch(LaunchScreenActivity::class.java).pause().stop().destroy() }
            runUntil { preference.isAuthorised() || crashes.isNotEmpty() }
            passTime(1000)
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            backend.minVersion = null
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun anUnreachableServerShowsTheBanner() {
        val url = System.getProperty("api.base.url")
        System.setProperty("api.base.url", ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/v2/" })
        try {
            val activity = launch(LaunchScreenActivity::class.java).get()
            val banner = activity.requireViewById<View>(R.id.noNetworkView)
            runUntil { banner.isShown }
            assertEquals(R.id.splashFragment, activity.at())
        } finally {
            System.setProperty("api.base.url", url)
        }
    }

    @Test
    fun offlineShowsTheBannerAsksNothingAndCloses() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)!!).setActiveNetworkInfo(null)
        val activity = launch(LaunchScreenActivity::class.java).get()
        passTime(1000)
        Thread.sleep(500)
        passTime(1000)
        val banner = activity.requireViewById<View>(R.id.noNetworkView)
        assertTrue(banner.isShown && find(banner, "No internet connection") != null)
        assertFalse(backend.tokenParams.containsKey(deviceId))
        assertEquals(R.id.splashFragment, activity.at())
        activity.requireViewById<View>(R.id.closeImageView).performClick()
        assertTrue(activity.isFinishing)
    }
}
