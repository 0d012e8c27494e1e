/*
 * Shows a battery whose inner card grows with a percentage, and animates it from the current
 * percent up to full. startAnim sets the width through setPercentage. At 100 it shows the
 * full-battery text. Otherwise it sleeps on a worker thread, adds 20 to percent and posts back to
 * a handler, which toggles the status text and calls startAnim again. Each constructor inflates
 * the same layout into this view, and both methods find their views in it by id.
 */
package kz.elnemex.android.ui.core.ui

import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import kz.elnemex.android.R
import kz.elnemex.android.utils.DimensionUtils

class BatteryOnBoardingView : LinearLayout {

    /**
     * showing percentage of battery
     */
    var percent = 0


    constructor(context: Context?) : super(context) {
        // getContext() is used instead of the nullable parameter, and passing this as root
        // attaches the inflated layout as children of this view.
        val inflater: LayoutInflater =
            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(
            R.layout.custom_view_battery_on_boarding,
            this
        )
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val inflater: LayoutInflater =
            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(
            R.layout.custom_view_battery_on_boarding,
            this
        )
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inflater: LayoutInflater =
            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(
            R.layout.custom_view_battery_on_boarding,
            this
        )
    }

    /**
     * Set percentage battery
     */
    fun setPercentage(batteryPercentage: Int) {
        // The width is the pixel value pxFromDp gives for 40 dp, scaled by the percentage: if it
        // returns 120, then 50 gives 60 px. The requestLayout call below makes the new width take
        // effect.
        findViewById<CardView>(R.id.batteryInsideView).layoutParams.width =
            (DimensionUtils.pxFromDp(context, 40f) / 100 * batteryPercentage).toInt()
        findViewById<CardView>(R.id.batteryInsideView).requestLayout()
    }

    /**
     * Fills the battery in steps of 20% on a background thread, blinking the status text,
     * until it reaches 100%.
     */
    fun startAnim() {
        setPercentage(percent)
        if (percent == 100) {
            findViewById<TextView>(R.id.batteryStatusTextView).text =
                resources.getString(R.string.full_battery)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                findViewById<TextView>(R.id.batteryStatusTextView).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorBlack
                    )
                )
            else
                findViewById<TextView>(R.id.batteryStatusTextView).setTextColor(
                    resources.getColor(
                        R.color.colorBlack
                    )
                )
            findViewById<TextView>(R.id.batteryStatusTextView).visibility = View.VISIBLE
        } else {
            if (percent > 20) {
                // Reached at 40, 60 and 80, since 100 takes the branch above, and the colour set
                // here is never reset.
                findViewById<CardView>(R.id.batteryInsideView).setCardBackgroundColor(resources.getColor(R.color.colorFullBattery))
            }
            // Handler() binds to the Looper of the calling thread, so the post below runs
            // startAnim again on that thread, which must have a Looper, as the main thread does.
            val handler = Handler()
            Thread {
                try {
                    Thread.sleep(600)
                } catch (e: Exception) {

                }

                percent += 20
                handler.post {
                    if (findViewById<TextView>(R.id.batteryStatusTextView).visibility == View.VISIBLE) {
                        findViewById<TextView>(R.id.batteryStatusTextView).visibility =
                            View.INVISIBLE
                    } else {
                        findViewById<TextView>(R.id.batteryStatusTextView).visibility = View.VISIBLE
                    }
                    startAnim()
                }
            }.start()
        }
    }
}
