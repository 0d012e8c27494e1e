package kz.elnemex.android.ui.dialogs.signal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import kz.elnemex.android.R
import kz.elnemex.android.common.models.HighSignalDTO
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows when the signal was sent, and when the kid's phone received it or that it has not yet. Both
 * times are kept in the arguments; the listener is null when the system re-creates the dialog.
 */
class SendSignalResultDialogFragment(result: HighSignalDTO? = null, val listener: SendSignalListenerInterface? = null) : DialogFragment() {

    init { result?.let { arguments = bundleOf("SENT" to it.getSentTimestamp(), "RECEIVED" to it.getReceivedTimestamp()) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_send_signal_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val received = requireArguments().getLong("RECEIVED")
        view.findViewById<TextView>(R.id.signalSentTextView).text =
            getString(R.string.dialog_signal_sent_at, time(requireArguments().getLong("SENT")))
        view.findViewById<TextView>(R.id.signalReceivedTextView).text =
            if (received != 0L) getString(R.string.dialog_signal_received_at, time(received))
            else getString(R.string.dialog_signal_not_received)
        view.findViewById<Button>(R.id.signalResultOkButton).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.signalResultAgainButton).setOnClickListener {
            dismiss()
            listener?.sendSignalClicked()
        }
    }

    /** Server timestamps are in seconds. */
    private fun time(seconds: Long) = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(seconds * 1000))
}
