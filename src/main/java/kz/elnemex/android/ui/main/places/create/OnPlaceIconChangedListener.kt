/*
 * Callback contract that passes the chosen place icon's resource id.
 */
package kz.elnemex.android.ui.main.places.create

interface OnPlaceIconChangedListener {
    fun onIconChanged(iconId: Int)
}
