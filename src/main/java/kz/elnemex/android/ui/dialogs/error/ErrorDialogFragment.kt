/*
 * Shows an error text in a dialog whose OK button only dismisses it; the message travels in the
 * arguments bundle, so it is still there when the system re-creates the fragment.
 */
package kz.elnemex.android.ui.dialogs.error

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import kz.elnemex.android.R

/** Shows an error message with an OK button. */
class ErrorDialogFragment : DialogFragment() {

    companion object {
        private const val EXTRA_MESSAGE = "EXTRA_MESSAGE"

        /**
         * Use this rather than the constructor, since only here is the message put into the
         * arguments.
         */
        fun newInstance(message: String) = ErrorDialogFragment().apply { arguments = bundleOf(EXTRA_MESSAGE to message) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_error, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the text view gets null and shows no text.
        view.findViewById<TextView>(R.id.errorMessageTextView).text = arguments?.getString(EXTRA_MESSAGE)
        view.findViewById<Button>(R.id.errorOkButton).setOnClickListener { dismiss() }
    }
}
