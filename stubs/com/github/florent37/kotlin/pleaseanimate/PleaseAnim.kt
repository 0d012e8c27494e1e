// Stand-in for kotlin-pleaseanimate (com.github.florent37.kotlin.pleaseanimate): animates views to described end states.
package com.github.florent37.kotlin.pleaseanimate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import androidx.core.view.doOnLayout

fun please(duration: Long, block: PleaseAnim.() -> Unit): PleaseAnim = PleaseAnim(duration).apply(block)

class PleaseAnim(private val duration: Long) {
    private val targets = ArrayList<ViewTarget>()
    private var startAction: (() -> Unit)? = null
    private var endAction: (() -> Unit)? = null
    var startDelay = 0L

    fun animate(view: View, block: (Expectations.() -> Unit)? = null): ViewTarget =
        ViewTarget(view).also { targets.add(it); block?.let(it::toBe) }

    fun withStartAction(action: () -> Unit) = apply { startAction = action }
    fun withEndAction(action: () -> Unit) = apply { endAction = action }

    /** Waits for layout when an end state depends on sizes or positions; alpha-only animations start at once. */
    fun start() {
        val first = targets.firstOrNull { it.expectations.needsLayout }
        if (first == null) run() else first.view.doOnLayout { run() }
    }

    private fun run() {
        val from = targets.map { State.of(it.view) }
        val to = targets.map { it.expectations.target(it.view) }
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@PleaseAnim.duration
            startDelay = this@PleaseAnim.startDelay
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    targets.forEach { if (it.expectations.alpha == 1f) it.view.visibility = View.VISIBLE }
                    startAction?.invoke()
                }

                override fun onAnimationEnd(animation: Animator) {
                    targets.forEach { if (it.expectations.alpha == 0f) it.view.visibility = View.INVISIBLE }
                    endAction?.invoke()
                }
            })
            addUpdateListener { a ->
                val f = a.animatedFraction
                targets.forEachIndexed { i, t ->
                    from[i].lerp(to[i], f).applyTo(t.view)
                    // A view being faded in stays shown even when an earlier fade-out of it ends meanwhile.
                    if (t.expectations.alpha == 1f) t.view.visibility = View.VISIBLE
                }
            }
        }.start()
    }
}

class ViewTarget internal constructor(val view: View) {
    internal val expectations = Expectations()
    infix fun toBe(block: Expectations.() -> Unit) = expectations.block()
}

internal class State(val tx: Float, val ty: Float, val sx: Float, val sy: Float, val alpha: Float) {
    fun lerp(o: State, f: Float) = State(tx + (o.tx - tx) * f, ty + (o.ty - ty) * f, sx + (o.sx - sx) * f, sy + (o.sy - sy) * f, alpha + (o.alpha - alpha) * f)
    fun applyTo(v: View) { v.translationX = tx; v.translationY = ty; v.scaleX = sx; v.scaleY = sy; v.alpha = alpha }

    companion object {
        fun of(v: View) = State(v.translationX, v.translationY, v.scaleX, v.scaleY, v.alpha)
    }
}

/** End state of one view: alpha, size (by scaling about the centre) and place, in its parent's coordinates. */
class Expectations internal constructor() {
    internal var alpha: Float? = null
    private var width: Int? = null
    private var height: Int? = null
    private val places = ArrayList<(View, Float, Float) -> Pair<Float?, Float?>>()
    internal val needsLayout get() = width != null || height != null || places.isNotEmpty()

    fun invisible() { alpha = 0f }
    fun visible() { alpha = 1f }
    fun width(px: Int) { width = px }
    fun height(px: Int) { height = px }

    fun bottomOfItsParent(marginPx: Float = 0f) =
        place { v, _, h -> null to (v.parent as View).height - marginPx - h / 2 }

    fun aboveOf(other: View) = place { _, _, h -> null to top(other) - h / 2 }

    fun centerHorizontalInParent() = place { v, _, _ -> (v.parent as View).width / 2f to null }

    fun centerBetweenViews(first: View, second: View, vertical: Boolean = false) = place { _, _, _ ->
        if (vertical) null to (top(first) + first.height * first.scaleY + top(second)) / 2
        else (left(first) + first.width * first.scaleX + left(second)) / 2 to null
    }

    private fun place(p: (View, Float, Float) -> Pair<Float?, Float?>) { places.add(p) }
    private fun left(v: View) = v.left + v.translationX + v.width * (1 - v.scaleX) / 2
    private fun top(v: View) = v.top + v.translationY + v.height * (1 - v.scaleY) / 2

    internal fun target(v: View): State {
        val sx = width?.let { if (v.width == 0) 1f else it.toFloat() / v.width } ?: v.scaleX
        val sy = height?.let { if (v.height == 0) 1f else it.toFloat() / v.height } ?: v.scaleY
        var tx = v.translationX
        var ty = v.translationY
        places.forEach { p ->
            val (cx, cy) = p(v, v.width * sx, v.height * sy)
            cx?.let { tx = it - (v.left + v.width / 2f) }
            cy?.let { ty = it - (v.top + v.height / 2f) }
        }
        return State(tx, ty, sx, sy, alpha ?: v.alpha)
    }
}
