package kz.elnemex.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README: `mvn -q test -Dtest=Launcher`): starts the app as a phone's launcher would, with the backend
 * stand-in on this machine, and prints what each screen it reaches shows, with a PNG of it under target/screens.
 * A user taps the screens' buttons (onboarding "Next", subscription "Skip") to go on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : HostTest() {
    private var shots = 0

    @Test
    fun start() {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        var intent: Intent? = main.setClassName(app, app.packageManager.queryIntentActivities(main, 0)[0].activityInfo.name)
        var steps = 0
        while (intent != null && steps++ < 8) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            intent = follow(activity)
        }
    }

    /** Shows each screen of [activity] as it changes, taps on, and answers the next activity it starts. */
    private fun follow(activity: Activity): Intent? {
        var last = emptyList<String>()
        for (i in 0 until 40) {
            waitUntil { true }
            passTime(500)
            shadowOf(activity).nextStartedActivity?.let { return it }
            val root = activity.window.decorView
            val windows = listOf(root) + dialogs((activity as FragmentActivity).supportFragmentManager)
            val shown = windows.flatMap { texts(it) }
            if (shown != last) {
                last = shown
                show(activity, windows, shown)
            }
            Thread.sleep(100)
            for (tap in listOf("Next", "Skip")) find(root, tap)?.takeIf { it.isEnabled }?.performClick()
        }
        return null
    }

    /** The windows of the dialogs shown by the fragments of [manager] and their children. */
    private fun dialogs(manager: FragmentManager): List<View> = manager.fragments.flatMap { fragment ->
        listOfNotNull((fragment as? DialogFragment)?.dialog?.takeIf { it.isShowing }?.window?.decorView) +
                dialogs(fragment.childFragmentManager)
    }

    private fun show(activity: Activity, windows: List<View>, shown: List<String>) {
        val root = windows[0]
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        windows.forEach { it.draw(Canvas(bitmap)) }
        val file = File("target/screens/%02d-%s.png".format(++shots, activity.javaClass.simpleName))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${activity.javaClass.simpleName} ($file)")
        shown.forEach { println("   $it") }
    }
}
