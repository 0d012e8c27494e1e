/*
 * Builds a full-screen dialog with a transparent window and fills it with the tutorial layout. It
 * logs an analytics event when the view is shown and another when either text button closes it.
 * onViewCreated chains two fade-ins: the arrow fades first, and only when that animation ends is
 * the place image made visible and faded in. onDismiss runs the framework dismissal before
 * notifying the listener.
 */
package kz.elnemex.android.ui.dialogs.create_place

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import kz.elnemex.android.R
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.ui.core.ui.CustomImageComponent

/**
 * Full-screen tutorial pop-up about places. The listener is told about every dismissal, whichever
 * button or key caused it; it is null when the system re-creates the pop-up.
 */
class CreatePlaceDialogFragment(val actionListener: CreatePlaceListener? = null) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Placeholder content view. DialogFragment replaces the dialog's content with the view
        // returned by onCreateView, so this layout only sizes the initial window.
        val fragmentContainerLayout = RelativeLayout(activity)
        val parentPanelLayoutParams = ViewGroup.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        fragmentContainerLayout.layoutParams = parentPanelLayoutParams

        // activity!! throws if the fragment is not attached when the dialog is built.
        val dialog = Dialog(activity!!, R.style.FullScreenDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(fragmentContainerLayout)
        // A transparent background with a match-parent layout lets the inflated layout cover the
        // whole screen with no default dialog frame showing.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        actionListener?.onDismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_fragment_create_place, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsManager.placePopUpTutorialShown()

        requireView().findViewById<TextView>(R.id.createTv).setOnClickListener {
            // The flag is false here and true for the skip button, so analytics can tell the two
            // closings apart. Both then dismiss, which reaches onDismiss and the listener.
            AnalyticsManager.placePopUpTutorialClosed(false)
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.skipTv).setOnClickListener {
            AnalyticsManager.placePopUpTutorialClosed(true)
            dismiss()
        }

        val anim = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            // Runs once the arrow's fade-in ends, so the place image appears only after the arrow.
            override fun onAnimationEnd(p0: Animation?) {
                requireView().findViewById<ImageView>(R.id.placeArrowIv).visibility = View.VISIBLE
                requireView().findViewById<CustomImageComponent>(R.id.placeIv).visibility = View.VISIBLE
                // A freshly loaded animation is used instead of anim, which carries this listener.
                // Reusing anim would call onAnimationEnd again when the image's fade ended.
                requireView().findViewById<CustomImageComponent>(R.id.placeIv)
                        .startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in))
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

        })
        requireView().findViewById<ImageView>(R.id.placeArrowIv).startAnimation(anim)
    }
}
