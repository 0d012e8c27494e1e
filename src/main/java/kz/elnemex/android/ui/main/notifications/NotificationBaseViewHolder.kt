/*
 * Gives every notification card the same insert and remove animation by implementing the
 * AnimateViewHolder hooks from the RecyclerView animators library on top of the generic bound
 * holder. For each change, a supporting item animator first calls a pre hook that sets the
 * starting pose and then the matching animate hook. That hook runs a one-second slide and fade on
 * itemView. It also passes the animator's listener to the animation, so the animator learns when
 * the item has finished.
 */
package kz.elnemex.android.ui.main.notifications

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.recyclerview.widget.RecyclerView
import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder
import kz.elnemex.android.common.models.NotificationBaseDTO
import kz.elnemex.android.ui.core.BaseViewHolder

open class NotificationBaseViewHolder(@LayoutRes layoutId: Int, val parent: ViewGroup) :
    BaseViewHolder<NotificationBaseDTO>(layoutId, parent),
    AnimateViewHolder {
    /**
     * Clears any leftover offset or fade, so the exit always starts from the resting pose.
     */
    override fun preAnimateRemoveImpl(holder: RecyclerView.ViewHolder) {
        ViewCompat.setTranslationY(itemView, 0f)
        ViewCompat.setAlpha(itemView, 1f)
    }

    override fun animateRemoveImpl(
        holder: RecyclerView.ViewHolder,
        listener: ViewPropertyAnimatorListener
    ) {
        val animation = ViewCompat.animate(itemView)
        // Moves the card up by 1.2 of its height, so it fully clears its slot: a 100 px card ends
        // at -120 px as it fades out.
        animation.translationY(-itemView.height * 1.2f)
        animation.alpha(0f)
        animation.setDuration(1000)
        animation.setListener(listener)
        animation.start()
    }

    override fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {
        // A 100 px card starts 30 px above its slot and invisible, and animateAddImpl then brings
        // it back to 0 and fully opaque.
        ViewCompat.setTranslationY(itemView, -itemView.height * 0.3f)
        ViewCompat.setAlpha(itemView, 0f)
    }

    override fun animateAddImpl(
        holder: RecyclerView.ViewHolder,
        listener: ViewPropertyAnimatorListener
    ) {
        val animation = ViewCompat.animate(itemView)
        animation.translationY(0f)
        animation.alpha(1f)
        animation.setDuration(1000)
        animation.setListener(listener)
        animation.start()
    }

}
