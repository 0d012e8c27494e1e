package kz.elnemex.android.ui.main.places.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts spacing (px) after every icon of the horizontal list but the last. */
class PlacesIconsRvItemDecorator(private val spacing: Int, private val itemCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != itemCount - 1) outRect.right = spacing
    }
}
