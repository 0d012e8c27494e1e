/*
 * Pairs two date-time format names with their pattern strings, one with separators and one
 * without.
 */
package kz.elnemex.android.network

enum class DatePatternEnums(val pattern: String) {
    GSON("dd.MM.yyyy HH:mm:ss"),

    DD_MM_YYYY_HH_MM_SS("ddMMyyyyHHmmss"
    )
}
