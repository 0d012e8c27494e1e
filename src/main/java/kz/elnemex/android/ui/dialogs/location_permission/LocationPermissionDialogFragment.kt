package kz.elnemex.android.ui.dialogs.location_permission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import kz.elnemex.android.R
import kz.elnemex.android.common.analytics.AnalyticsManager

/**
 * Explains why the location is needed; "Allow" hands over to the system permission request. The
 * listener is null when the system re-creates the dialog.
 */
class LocationPermissionDialogFragment(val listener: LocationPermissionListener? = null) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_location_permission, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsManager.geolocationPopUpShown()
        view.findViewById<Button>(R.id.locationPermissionAllowButton).setOnClickListener {
            dismiss()
            listener?.requestPermission()
        }
        view.findViewById<Button>(R.id.locationPermissionLaterButton).setOnClickListener { dismiss() }
    }
}
