/*
 * Offers edit, delete and cancel for one place; the place lives in the arguments, while the
 * listener is held only in a constructor field. Each button dismisses the dialog before calling
 * the listener, and edit records an analytics event first.
 */
package kz.elnemex.android.ui.dialogs.place_options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import kz.elnemex.android.R
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.PlaceItemDTO

/**
 * Edit or delete one place. The place is kept in the arguments; the listener is null when the
 * system re-creates the dialog.
 */
class PlaceOptionsDialogFragment(val listener: PlaceOptionsActionListener? = null, place: PlaceItemDTO? = null) : DialogFragment() {

    /**
     * Arguments are set only when a place is given, so the no-argument instance the system
     * re-creates keeps the bundle it restores.
     */
    init { place?.let { arguments = bundleOf("EXTRA_PLACE" to it) } }

    /**
     * Read from the arguments on each access; requireArguments throws IllegalStateException when
     * none were set.
     */
    val place: PlaceItemDTO get() = requireArguments().getSerializable("EXTRA_PLACE") as PlaceItemDTO

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_place_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.placeOptionsTitleTextView).text = place.title
        view.findViewById<Button>(R.id.placeOptionsEditButton).setOnClickListener {
            AnalyticsManager.placeEditButtonPressed()
            dismiss()
            // With a null listener, as after re-creation, the button only closes the dialog.
            listener?.onEditPlace(place)
        }
        view.findViewById<Button>(R.id.placeOptionsDeleteButton).setOnClickListener {
            dismiss()
            listener?.onDeletePlace(place)
        }
        view.findViewById<Button>(R.id.placeOptionsCancelButton).setOnClickListener { dismiss() }
    }
}
