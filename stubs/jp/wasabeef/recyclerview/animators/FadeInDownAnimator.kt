// Stand-in for recyclerview-animators 3.x's FadeInDownAnimator (jp.wasabeef.recyclerview.animators): new items fade in from above, removed ones fade out upwards.
package jp.wasabeef.recyclerview.animators

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder

/** Moves and changes are left to DefaultItemAnimator; adds and removes are run here, adds after removes. */
open class FadeInDownAnimator : DefaultItemAnimator() {
    private val pendingAdds = ArrayList<ViewHolder>()
    private val pendingRemoves = ArrayList<ViewHolder>()
    private val running = HashMap<ViewHolder, Boolean>() // holder -> is an add

    override fun animateAdd(holder: ViewHolder): Boolean {
        endAnimation(holder)
        val v = holder.itemView
        if (holder is AnimateViewHolder) holder.preAnimateAddImpl(holder) else { v.translationY = -v.height * .25f; v.alpha = 0f }
        pendingAdds.add(holder)
        return true
    }

    override fun animateRemove(holder: ViewHolder): Boolean {
        endAnimation(holder)
        if (holder is AnimateViewHolder) holder.preAnimateRemoveImpl(holder)
        pendingRemoves.add(holder)
        return true
    }

    override fun runPendingAnimations() {
        val removes = ArrayList(pendingRemoves).also { pendingRemoves.clear() }
        val adds = ArrayList(pendingAdds).also { pendingAdds.clear() }
        removes.forEach { running[it] = false }; adds.forEach { running[it] = true }
        super.runPendingAnimations()
        removes.forEach { run(it, false) }
        if (adds.isEmpty()) return
        val runAdds = Runnable { adds.forEach { run(it, true) } }
        // Adds wait only removeDuration here, while the library's BaseItemAnimator also waits for
        // any move or change animations before it starts the adds.
        if (removes.isEmpty()) runAdds.run() else ViewCompat.postOnAnimationDelayed(adds[0].itemView, runAdds, removeDuration)
    }

    private fun run(holder: ViewHolder, add: Boolean) {
        if (holder !in running.keys) return
        val listener = object : ViewPropertyAnimatorListener {
            override fun onAnimationStart(view: View) { if (add) dispatchAddStarting(holder) else dispatchRemoveStarting(holder) }
            override fun onAnimationCancel(view: View) { reset(view) }
            override fun onAnimationEnd(view: View) {
                ViewCompat.animate(view).setListener(null)
                if (!add) reset(view)
                finish(holder, add)
            }
        }
        if (holder is AnimateViewHolder) {
            if (add) holder.animateAddImpl(holder, listener) else holder.animateRemoveImpl(holder, listener)
        } else {
            val v = holder.itemView
            // No start delay is set, so every item animates at once, while the library staggers
            // each item by its position times a quarter of the duration.
            ViewCompat.animate(v).translationY(if (add) 0f else -v.height * .25f).alpha(if (add) 1f else 0f)
                .setDuration(if (add) addDuration else removeDuration).setListener(listener).start()
        }
    }

    private fun reset(v: View) { v.translationY = 0f; v.alpha = 1f }

    private fun finish(holder: ViewHolder, add: Boolean) {
        if (running.remove(holder) == null) return
        if (add) dispatchAddFinished(holder) else dispatchRemoveFinished(holder)
        if (!isRunning) dispatchAnimationsFinished()
    }

    override fun endAnimation(item: ViewHolder) {
        ViewCompat.animate(item.itemView).cancel()
        if (pendingAdds.remove(item)) { reset(item.itemView); dispatchAddFinished(item) }
        if (pendingRemoves.remove(item)) { reset(item.itemView); dispatchRemoveFinished(item) }
        running[item]?.let { reset(item.itemView); finish(item, it) }
        super.endAnimation(item)
    }

    override fun endAnimations() {
        (pendingAdds + pendingRemoves + running.keys).toList().forEach { endAnimation(it) }
        super.endAnimations()
    }

    override fun isRunning() = super.isRunning() || pendingAdds.isNotEmpty() || pendingRemoves.isNotEmpty() || running.isNotEmpty()
}
