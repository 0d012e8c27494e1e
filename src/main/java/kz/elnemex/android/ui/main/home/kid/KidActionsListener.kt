/*
 * Actions that a child's details sheet hands back to the home screen, covering editing, routes,
 * signal, refreshing the location, removing a device and opening a map destination.
 */
package kz.elnemex.android.ui.main.home.kid

import kz.elnemex.android.common.models.ChildDTO

interface KidActionsListener {

    fun updateChildList()
    fun prepareAddKidDialogForRestarting()
    fun onDismissAddKidDialog()
    fun childAdded()
    fun onChildSelected(child: ChildDTO, itemPosition: Int)
    fun changeGoogleMapLogo(height: Int)
    fun onEditKidClicked(child: ChildDTO)
    fun updateLocationClicked()
    fun routesBvClicked(child: ChildDTO)
    fun deleteChildDeviceClicked(item: ChildDTO)
    /**
     * The sheet passes "latitude,longitude" here, with no space.
     */
    fun navigateToGoogleMap(destination: String)
    fun signalBvClicked()

}
