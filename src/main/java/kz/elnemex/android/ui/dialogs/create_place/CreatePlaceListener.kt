/*
 * Callback through which CreatePlaceDialogFragment reports that its tutorial pop-up has closed.
 */
package kz.elnemex.android.ui.dialogs.create_place

interface CreatePlaceListener {

    fun onDismiss()
}
