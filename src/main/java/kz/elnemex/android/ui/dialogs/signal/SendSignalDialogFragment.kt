package kz.elnemex.android.ui.dialogs.signal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import kz.elnemex.android.R

/** Asks before a loud signal is sent to the kid's phone; the listener is null when the system re-creates it. */
class SendSignalDialogFragment(val listener: SendSignalListenerInterface? = null) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_send_signal, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.sendSignalButton).setOnClickListener {
            dismiss()
            listener?.sendSignalClicked()
        }
        view.findViewById<Button>(R.id.sendSignalCancelButton).setOnClickListener { dismiss() }
    }
}
