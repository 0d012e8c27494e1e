/*
 * Called by the location permission dialog's Allow button after the dialog dismisses itself.
 */
package kz.elnemex.android.ui.dialogs.location_permission

interface LocationPermissionListener {
    fun requestPermission()
}
