/*
 * Shows a dialog asking for an update; its update button opens the app's store listing, built from
 * the package name, and Later only dismisses it.
 */
package kz.elnemex.android.ui.dialogs.update

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import kz.elnemex.android.R
import kz.elnemex.android.common.Constants

/** Tells that a newer version is required and opens the app's store page. */
class NeedUpdateDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_need_update, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This button does not dismiss the dialog.
        view.findViewById<Button>(R.id.needUpdateButton).setOnClickListener {
            val packageName = requireContext().packageName
            // The store address is tried first; when no activity can handle it,
            // ActivityNotFoundException leads to the web address of the same listing.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Constants.Strings.PLAY_MARKET_URL + packageName)))
            } catch (e: ActivityNotFoundException) {
                // No store app: the same page in the browser
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Constants.Strings.PLAY_MARKET_HTTP_URL + packageName)))
            }
        }
        view.findViewById<Button>(R.id.needUpdateLaterButton).setOnClickListener { dismiss() }
    }
}
