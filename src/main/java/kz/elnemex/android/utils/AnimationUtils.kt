/*
 * Runs a one-off pulse on map circles, ignoring a request for a circle that is already pulsing.
 */
package kz.elnemex.android.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import com.google.android.gms.maps.model.Circle

object AnimationUtils {

    /**
     * Circles mid-pulse; add returns false for one already here, so a second call during a pulse
     * does nothing.
     */
    private val animatedCircles = HashSet<Circle>()

    /** One pulse: the circle grows to twice its radius while fading out, then is restored. */
    fun animateCircleOnMap(circle: Circle?) {
        if (circle == null || !animatedCircles.add(circle)) return
        // The start radius and colour are captured so each frame scales from them and the end can
        // restore them.
        val radius = circle.radius
        val color = circle.fillColor
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1500
            addUpdateListener {
                val fraction = it.animatedValue as Float
                // At fraction 0.5 a 100 m circle has radius 150 m, and a fill alpha of 64 drops to
                // 32.
                circle.radius = radius * (1 + fraction)
                circle.fillColor = Color.argb((Color.alpha(color) * (1 - fraction)).toInt(),
                    Color.red(color), Color.green(color), Color.blue(color))
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Restoring and removing here lets the same circle pulse again later.
                    circle.radius = radius
                    circle.fillColor = color
                    animatedCircles.remove(circle)
                }
            })
            start()
        }
    }
}
