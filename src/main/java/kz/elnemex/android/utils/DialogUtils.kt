/*
 * Builds the app's dialog fragments, passing each its listener and data through the constructor.
 * Only needToUpdate and showErrorDialog show their dialog, through show; every other method
 * returns a new fragment the caller must show. In the place options, location permission and
 * signal dialogs the listener lives only in a field, so a copy the system re-creates has none and
 * its buttons just dismiss it, while data put into the arguments survives.
 */
package kz.elnemex.android.utils

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.common.models.HighSignalDTO
import kz.elnemex.android.common.models.PlaceItemDTO
import kz.elnemex.android.ui.dialogs.create_place.CreatePlaceDialogFragment
import kz.elnemex.android.ui.dialogs.create_place.CreatePlaceListener
import kz.elnemex.android.ui.dialogs.error.ErrorDialogFragment
import kz.elnemex.android.ui.dialogs.kid_add.AddKidFragment
import kz.elnemex.android.ui.dialogs.kid_delete.DeleteKidConfirmDialogFragment
import kz.elnemex.android.ui.dialogs.kid_edit.EditKidFragment
import kz.elnemex.android.ui.dialogs.location_permission.LocationPermissionDialogFragment
import kz.elnemex.android.ui.dialogs.location_permission.LocationPermissionListener
import kz.elnemex.android.ui.dialogs.place_options.PlaceOptionsActionListener
import kz.elnemex.android.ui.dialogs.place_options.PlaceOptionsDialogFragment
import kz.elnemex.android.ui.dialogs.signal.SendSignalDialogFragment
import kz.elnemex.android.ui.dialogs.signal.SendSignalListenerInterface
import kz.elnemex.android.ui.dialogs.signal.SendSignalResultDialogFragment
import kz.elnemex.android.ui.dialogs.signal.process.SendSignalProcessDialogFragment
import kz.elnemex.android.ui.dialogs.update.NeedUpdateDialogFragment
import kz.elnemex.android.ui.main.home.kid.KidActionsListener

/** Builds the app's dialogs; the two that take a context also show themselves in its activity. */
object DialogUtils {

    fun needToUpdate(context: Context?) = show(context, NeedUpdateDialogFragment())

    /**
     * The message goes through ErrorDialogFragment.newInstance, so it is kept in the arguments.
     */
    fun showErrorDialog(context: Context?, message: String) = show(context, ErrorDialogFragment.newInstance(message))

    /**
     * The place goes into the arguments; the listener is kept only by the instance built here.
     */
    fun placeOptionsDialog(listener: PlaceOptionsActionListener, place: PlaceItemDTO): DialogFragment =
        PlaceOptionsDialogFragment(listener, place)

    fun addKidDialog(listener: KidActionsListener): AddKidFragment? = AddKidFragment(listener)

    fun locationPermissionDialog(listener: LocationPermissionListener): DialogFragment? =
        LocationPermissionDialogFragment(listener)

    fun sendSignalSendDialog(listener: SendSignalListenerInterface): DialogFragment? = SendSignalDialogFragment(listener)

    /**
     * Only the result's sent and received times are stored in the arguments.
     */
    fun sendSignalResultDialog(result: HighSignalDTO, listener: SendSignalListenerInterface): DialogFragment? =
        SendSignalResultDialogFragment(result, listener)

    fun sendSignalProcessDialog(kid: ChildDTO, listener: SendSignalListenerInterface): DialogFragment? =
        SendSignalProcessDialogFragment(kid, listener)

    fun deleteKidDialog(kid: ChildDTO, listener: KidActionsListener): DialogFragment? =
        DeleteKidConfirmDialogFragment(kid, listener)

    fun editKidDialog(kid: ChildDTO, listener: KidActionsListener): DialogFragment? = EditKidFragment(kid, listener)

    fun createPlaceFragmentDialog(listener: CreatePlaceListener): CreatePlaceDialogFragment? =
        CreatePlaceDialogFragment(listener)

    /**
     * Nothing is shown unless the context is a FragmentActivity; a null context or any other type
     * is passed over without error. The tag is the dialog's simple class name.
     */
    private fun show(context: Context?, dialog: DialogFragment) {
        (context as? FragmentActivity)?.let { dialog.show(it.supportFragmentManager, dialog.javaClass.simpleName) }
    }
}
