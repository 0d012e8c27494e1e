/*
 * Callbacks for selecting a place, opening its options, or creating a new place.
 */
package kz.elnemex.android.ui.main.places

import kz.elnemex.android.common.models.PlaceItemDTO

interface PlaceActionListener {
    fun onPlaceSelected(placeItem: PlaceItemDTO)
    fun onPlaceOptionsClicked(placeItem: PlaceItemDTO)
    fun onCreatePlaceClicked()
}
