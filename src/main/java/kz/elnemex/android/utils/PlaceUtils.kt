/*
 * Maps place icon keys to drawables both ways, falling back to "area" for anything unknown.
 */
package kz.elnemex.android.utils

import kz.elnemex.android.R

/** Place icon keys (as stored in PlaceItemDTO.icon) and their drawables; "area" is the default. */
object PlaceUtils {
    /**
     * linkedMapOf keeps this order, so getPlacesIcons lists the area icon first.
     */
    private val icons = linkedMapOf(
        "area" to R.drawable.ic_place_area,
        "home" to R.drawable.ic_place_home,
        "school" to R.drawable.ic_place_school,
        "work" to R.drawable.ic_place_work,
        "sport" to R.drawable.ic_place_sport,
        "shop" to R.drawable.ic_place_shop
    )

    fun getIconByKey(key: String): Int = icons[key] ?: R.drawable.ic_place_area

    fun getPlacesIcons(): List<Int> = icons.values.toList()

    /**
     * The reverse lookup; an id not in the map gives "area".
     */
    fun getIconNameFromSource(iconId: Int): String = icons.entries.firstOrNull { it.value == iconId }?.key ?: "area"

    /**
     * Only "school" has its own text; every other key, "area" included, gets the home text.
     */
    fun mapPlaceVariantTextByKey(key: String): Int =
        if (key == "school") R.string.place_variant_school else R.string.place_variant_home

    fun mapPlaceIconByKey(key: String): Int = getIconByKey(key)
}
