// Stand-in for recyclerview-animators 3.x's AnimateViewHolder (jp.wasabeef.recyclerview.animators.holder): a holder that runs its own add/remove animations.
package jp.wasabeef.recyclerview.animators.holder

import androidx.core.view.ViewPropertyAnimatorListener
import androidx.recyclerview.widget.RecyclerView

interface AnimateViewHolder {
    fun preAnimateAddImpl(holder: RecyclerView.ViewHolder)
    fun preAnimateRemoveImpl(holder: RecyclerView.ViewHolder)
    /** Must report the end of its animation to [listener]. */
    fun animateAddImpl(holder: RecyclerView.ViewHolder, listener: ViewPropertyAnimatorListener)
    fun animateRemoveImpl(holder: RecyclerView.ViewHolder, listener: ViewPropertyAnimatorListener)
}
