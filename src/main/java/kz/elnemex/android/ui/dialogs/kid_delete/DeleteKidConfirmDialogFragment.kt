/*
 * Shows a full-screen confirmation with the kid's name and either their photo or a letter tile,
 * and sends the delete request through DeleteKidConfirmViewModel when the delete button is tapped.
 * The view model's one-shot success event makes the fragment ask the listener to refresh the kid
 * list and prepare the add-kid dialog, then dismiss. Cancel and the Back key dismiss without a
 * request. Every dismissal, successful or not, calls the listener's onDismissAddKidDialog.
 */
package kz.elnemex.android.ui.dialogs.kid_delete

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.amulyakhare.textdrawable.TextDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kz.elnemex.android.R
import kz.elnemex.android.common.Constants.EXTRAS.EXTRA_CHILD
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.ui.core.ui.CustomImageComponent
import kz.elnemex.android.ui.core.ui.HtmlTextView
import kz.elnemex.android.ui.main.home.kid.KidActionsListener
import kz.elnemex.android.utils.DimensionUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Confirms removal of kidItem. The dialog closes only after the server reports success, or when
 * the user cancels. The kid is kept in the arguments; the listener is null when the system
 * re-creates the dialog.
 */
class DeleteKidConfirmDialogFragment constructor(kid: ChildDTO? = null, val kidActionListener: KidActionsListener? = null) : DialogFragment() {

    /**
     * Arguments are set only when a kid is passed. When the system re-creates the fragment with no
     * kid, the restored arguments stay untouched.
     */
    init { kid?.let { arguments = bundleOf(EXTRA_CHILD to it) } }

    /**
     * Read from the arguments on every access; throws if the fragment was created without a kid.
     */
    val kidItem: ChildDTO get() = requireArguments().getSerializable(EXTRA_CHILD) as ChildDTO

    /**
     * Resolved lazily on first use in onViewCreated, after the fragment is attached.
     */
    private val viewModel by lazy { getViewModel<DeleteKidConfirmViewModel>() }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragmentContainerLayout = RelativeLayout(activity)
        val parentPanelLayoutParams = ViewGroup.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        fragmentContainerLayout.layoutParams = parentPanelLayoutParams

        val dialog = Dialog(activity!!, R.style.FullScreenDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(fragmentContainerLayout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_fragment_delete_kid, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle. The three steps run in this order, and dismiss then
        // triggers onDismiss, so the listener receives onDismissAddKidDialog last.
        viewModel.successfulDeletedLiveData.observe(viewLifecycleOwner, Observer {
            kidActionListener?.updateChildList()
            kidActionListener?.prepareAddKidDialogForRestarting()
            dismiss()
        })
        val confirmText = getString(R.string.confirm_your_wish_to_kick_device, kidItem.name)
        requireView().findViewById<HtmlTextView>(R.id.confirmTextView).controlText(confirmText)
        // A non-empty photo is loaded by Glide with rounded corners; otherwise a letter tile is
        // drawn.
        if (!kidItem.photo.isNullOrEmpty()) {
            Glide.with(this).load(kidItem.photo).apply(RequestOptions.bitmapTransform(RoundedCorners(DimensionUtils.dpFromPx(activity!!, 440f).toInt()))).into(requireView().findViewById<CustomImageComponent>(R.id.kidIconImageView))
        } else {
            // The tile shows the first character of the name, e.g. "Kid" gives "K", in
            // secondaryCardColor on white. An empty name, or a color string that Color.parseColor
            // rejects, throws here.
            val drawable = TextDrawable.builder().beginConfig().textColor(Color.parseColor(kidItem.secondaryCardColor)).endConfig().buildRect(kidItem.name.substring(0, 1), Color.WHITE)
            requireView().findViewById<CustomImageComponent>(R.id.kidIconImageView).setImageDrawable(drawable)
        }
        requireView().findViewById<Button>(R.id.deleteKidButton).setOnClickListener {
            // Only sends the request. The dialog stays open until the success event arrives, and
            // each tap sends another request.
            viewModel.deleteDevice(kidItem.id)
        }
        requireView().findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        kidActionListener?.onDismissAddKidDialog()
    }

    override fun onResume() {
        super.onResume()
        // Installed on every resume. Back dismisses and returns true to consume the key, while
        // other keys return false and keep their default handling.
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    dismiss()
                    true
                }
                else -> false
            }
        })
    }

}
