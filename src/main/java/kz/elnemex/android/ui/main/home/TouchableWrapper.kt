/*
 * Reports to the hosting activity when a touch on the map is held longer than a short threshold,
 * and always passes the touch on to the wrapped map view. The callback is resolved once, in init,
 * by casting the context.
 */
package kz.elnemex.android.ui.main.home

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import kz.elnemex.android.ui.main.MainActivity

class TouchableWrapper(context: Context) : FrameLayout(context) {
    private var updateMapAfterUserInterection: UpdateMapAfterUserInterection? = null
    /**
     * Hold time in milliseconds. For example, down at 1000 and up at 1150 gives 150, which is
     * above 100, so the callback fires; an up at 1080 gives 80, so it does not.
     */
    private val SCROLL_TIME: Long = 100
    private var lastTouched: Long = 0

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // Only the press time is kept. Moves in between are ignored, so the check measures
            // time held, not distance moved.
            MotionEvent.ACTION_DOWN -> lastTouched = SystemClock.uptimeMillis()
            MotionEvent.ACTION_UP -> {
                val now = SystemClock.uptimeMillis()
                if (now - lastTouched > SCROLL_TIME) {
                    // Update the map
                    updateMapAfterUserInterection!!.onUpdateMapAfterUserInterection()
                }
            }
        }
        // Runs for every action whether or not the callback fired, so the map still receives the
        // whole gesture.
        return super.dispatchTouchEvent(ev)
    }

    interface UpdateMapAfterUserInterection {
        fun onUpdateMapAfterUserInterection()
    }

    //Constructor
    init {
        try {
            // The cast is to MainActivity, so the wrapper can only be built with that activity as
            // its context.
            updateMapAfterUserInterection = context as MainActivity
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement UpdateMapAfterUserInterection")
        }
    }
}
