// Stand-in for RecyclerViewPager (com.lsjwzh.widget.recyclerviewpager): a RecyclerView that snaps one item at a time and reports page changes.
package com.lsjwzh.widget.recyclerviewpager

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    interface OnPageChangedListener {
        fun OnPageChanged(oldPosition: Int, newPosition: Int)
    }

    private val snapHelper = PagerSnapHelper()
    private val pageListeners = ArrayList<OnPageChangedListener>()

    /** Adapter position of the item the pager last settled on. */
    var currentPosition = 0
        private set

    init {
        snapHelper.attachToRecyclerView(this)
    }

    fun addOnPageChangedListener(listener: OnPageChangedListener) { pageListeners.add(listener) }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != SCROLL_STATE_IDLE) return
        val lm = layoutManager ?: return
        val position = snapHelper.findSnapView(lm)?.let { lm.getPosition(it) } ?: return
        if (position == currentPosition) return
        val old = currentPosition
        currentPosition = position
        pageListeners.toList().forEach { it.OnPageChanged(old, position) }
    }
}
