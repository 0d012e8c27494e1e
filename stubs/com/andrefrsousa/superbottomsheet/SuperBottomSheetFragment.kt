// Stand-in for SuperBottomSheet's SuperBottomSheetFragment: a material bottom-sheet dialog with the subclass's corners, colour and peek height.
package com.andrefrsousa.superbottomsheet

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class SuperBottomSheetFragment : BottomSheetDialogFragment() {
    open fun getCornerRadius(): Float = 0f
    open fun getBackgroundColor(): Int = Color.WHITE
    open fun getPeekHeight(): Int = resources.displayMetrics.heightPixels / 2

    override fun onStart() {
        super.onStart()
        // The dialog puts the fragment's view into its sheet container.
        val sheet = view?.parent as? View ?: return
        val r = getCornerRadius()
        sheet.background = GradientDrawable().apply {
            setColor(getBackgroundColor())
            cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
        }
        BottomSheetBehavior.from(sheet).peekHeight = getPeekHeight()
    }
}
