/*
 * Converts between dp and px with the display density: at density 2, 10 dp is 20 px and 20 px is
 * 10 dp.
 */
package kz.elnemex.android.utils

import android.content.Context

object DimensionUtils {
    fun dpFromPx(context: Context, px: Float): Float = px / context.resources.displayMetrics.density

    fun pxFromDp(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density
}
