/*
 * Base RecyclerView holder that inflates the given layout without attaching it to the parent;
 * subclasses override onBind to fill it in.
 */
package kz.elnemex.android.ui.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder <T>(@LayoutRes resId: Int, parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(resId, parent, false)) {

    open fun onBind(item: T) {}
}
