package kz.elnemex.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import kz.elnemex.android.common.PreferenceImpl
import kz.elnemex.android.ui.launch.LaunchScreenActivity
import kz.elnemex.android.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** The host's side shared by the tests and the start: one backend stand-in per run, a new device per test. */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    lateinit var deviceId: String

    @Before
    fun startDevice() {
        backend
        // Frames run as the main looper's clock moves, so endless animations don't hold up idling.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        deviceId = "device" + (++devices)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    /**
     * Runs the main looper and lets the network answer until [condition] holds; a [step] moves the looper's clock on
     * by that many milliseconds each time, so pending frames (and the messages they hold back) run.
     */
    fun waitUntil(seconds: Int = 15, step: Long = 0, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (step > 0) passTime(step)
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Moves the main looper's clock on, running what was posted for later. */
    fun passTime(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun <T : Activity> launch(activity: Class<T>): ActivityController<T> = Robolectric.buildActivity(activity).setup()

    /** Runs a returning user's launch (onboarding and places suggestion seen), then [prepare], and opens the MainActivity it starts. */
    fun returningUser(prepare: () -> Unit = {}): ActivityController<MainActivity> {
        PreferenceImpl(app).run { setIsOnBoardingShown(); setIsCreatePlacesSuggestionShown(true) }
        val launch = launch(LaunchScreenActivity::class.java).get()
        var next: Intent? = null
        waitUntil(60, step = 100) { next = shadowOf(launch).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        prepare()
        return Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    /** The system ends the app in the background and restores it from its saved state when the user comes back. */
    fun restore(controller: ActivityController<MainActivity>): MainActivity {
        val state = Bundle()
        controller.pause().stop().saveInstanceState(state).destroy()
        return Robolectric.buildActivity(MainActivity::class.java, controller.intent).setup(state).get()
    }

    /** The texts of the shown views under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown view under [root] whose text is [text], if any. */
    fun find(root: View, text: String): View? = if (root is TextView && root.text.toString() == text && root.isShown) root
    else (root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), text) }.firstOrNull() }

    /** Taps the view that shows [text], as a user would: only when it is enabled. */
    fun click(root: View, text: String) {
        val view = checkNotNull(find(root, text)) { "no view shows \"$text\" in ${texts(root)}" }
        check(view.isEnabled) { "\"$text\" is disabled" }
        view.performClick()
    }

    companion object {
        private var devices = 0
        val backend: Backend by lazy { Backend.start(0).also { System.setProperty("api.base.url", it.baseUrl) } }
    }
}
