/*
 * Edit and delete callbacks of the place options dialog, given its place.
 */
package kz.elnemex.android.ui.dialogs.place_options

import kz.elnemex.android.common.models.PlaceItemDTO

interface PlaceOptionsActionListener {
    fun onEditPlace(placeItem: PlaceItemDTO)
    fun onDeletePlace(placeItem: PlaceItemDTO)
}
