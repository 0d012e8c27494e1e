/*
 * Shows a full-screen, transparent dialog with an animated volume image while a signal for one
 * child is sent and checked, and closes it when a result arrives or the user backs out. The child
 * comes from the fragment arguments and is handed to the view model once the view exists; the view
 * model then reports back through three single-delivery events. A result dismisses the dialog and
 * passes the data to the listener. Either failure event slides in the same notification card, and
 * the error event first hides its no-Wi-Fi image and shows the message.
 */
package kz.elnemex.android.ui.dialogs.signal.process

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer

import com.facebook.FacebookSdk

import kz.elnemex.android.R
import kz.elnemex.android.common.Constants.EXTRAS.EXTRA_CHILD
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.common.models.HighSignalDTO
import kz.elnemex.android.ui.dialogs.signal.SendSignalListenerInterface

import org.koin.androidx.viewmodel.ext.android.getViewModel

/** The kid is kept in the arguments; the listener is null when the system re-creates the dialog. */
class SendSignalProcessDialogFragment(kid: ChildDTO? = null, val listener: SendSignalListenerInterface? = null) : DialogFragment() {

    /**
     * Only a non-null child writes the arguments, so a fragment made without one keeps whatever
     * arguments the system restores.
     */
    init { kid?.let { arguments = bundleOf(EXTRA_CHILD to it) } }

    /**
     * Read again on each access; this throws if the arguments are missing or hold no ChildDTO
     * under EXTRA_CHILD, so a fragment built with no child and no restored state fails in
     * onViewCreated.
     */
    val kidItem: ChildDTO get() = requireArguments().getSerializable(EXTRA_CHILD) as ChildDTO

    /**
     * Resolved through Koin on first use in onViewCreated; the instance outlives view re-creation,
     * which the view model's started guard relies on.
     */
    private val viewModel: SendSignalProcessViewModel by lazy {
        getViewModel<SendSignalProcessViewModel>()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Placeholder content only: DialogFragment later sets the view returned by onCreateView as
        // the dialog's content.
        val mainLayout = RelativeLayout(activity)
        mainLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialog  = Dialog(activity!!, R.style.FullScreenDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(mainLayout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fragment_send_signal_process, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.navigateToResultFragment.observe(viewLifecycleOwner, Observer<HighSignalDTO> {
            dismiss()
            // After re-creation the listener is null, so the dialog closes without passing the
            // result on.
            listener?.showResultScreen(it)
        })
        viewModel.noNetworkAlertLiveData.observe(viewLifecycleOwner, Observer<String> {
            showNotification()
        })
        viewModel.errorAlertLiveData.observe(viewLifecycleOwner, Observer<String> {
            requireView().findViewById<AppCompatImageView>(R.id.noWifiImageView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.errorMessageTv).text = it
            showNotification()
        })
        requireView().findViewById<AppCompatImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }

        // The drawable must be an AnimationDrawable or the cast below throws; it is started by
        // hand because a background animation does not run on its own.
        requireView().findViewById<ImageView>(R.id.volumeAnimationIv).setBackgroundResource(R.drawable.animation_high_signal)
        requireView().findViewById<ImageView>(R.id.volumeAnimationIv).background.let {
            (it as AnimationDrawable).start()
        }

        // Started last, once every observer is attached.
        viewModel.onViewCreated(kidItem)
    }

    override fun onResume() {
        super.onResume()
        // Set in onResume so it is attached to the live dialog; the back key dismisses and is
        // consumed, while any other key is passed on.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                true
            } else false
        }
    }

    /**
     * Both failure paths share this; the card's contents stay as the caller set them.
     */
    private fun showNotification() {
        val animSlideDown: Animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(),
            R.anim.slide_down
        )
        requireView().findViewById<CardView>(R.id.noNetworkView).startAnimation(animSlideDown)
        requireView().findViewById<CardView>(R.id.noNetworkView).tag = "show"
        requireView().findViewById<CardView>(R.id.noNetworkView).visibility = View.VISIBLE
    }
}
