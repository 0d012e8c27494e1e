package kz.elnemex.android.utils

object ColorUtils {
    /** "#RRGGBB" (or "#AARRGGBB") to the same colour at 25% opacity, "#40RRGGBB". */
    fun addOpacityToKidOrUserCircleColor(color: String): String = "#40" + color.removePrefix("#").takeLast(6)
}
