/*
 * Returns the first character of the trimmed name, upper-cased, or empty for blank names.
 */
package kz.elnemex.android.utils

object StringUtils {
    fun getInitialLetter(name: String): String = name.trim().take(1).uppercase()
}
