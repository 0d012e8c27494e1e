package kz.elnemex.android.utils

object HashMapUtils {
    /** The caller makes sure the value is in the map. */
    fun <K, V> getKeyByValue(map: Map<K, V>, value: V): K = map.entries.first { it.value == value }.key
}
