/*
 * Shows a full-screen dialog where the user enters a child's name and can pick a photo, then asks
 * AddKidViewModel to create the child. When the view is created, the form pieces are hidden at
 * once and a looping hand hint plays. The first tap on the background runs several card animations
 * that reveal the name field, avatar and add button. Typing switches the add button between
 * disabled and active, and the photo hooks inherited from the base class keep kidIconBitmapString
 * in step with the picture shown. When the view model's hide signal fires, the listener is told
 * and the dialog closes.
 */
package kz.elnemex.android.ui.dialogs.kid_add

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.github.florent37.kotlin.pleaseanimate.please

import kotlinx.android.synthetic.main.dialog_fragment_add_kid.*

import kz.elnemex.android.R
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.ui.core.BaseSelectPhotoDialogFragment
import kz.elnemex.android.ui.main.home.kid.KidActionsListener
import kz.elnemex.android.utils.BitmapUtils
import kz.elnemex.android.utils.DimensionUtils
import kz.elnemex.android.utils.getPathOfCapturedPhoto

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Full-screen add-child dialog. The listener is told when the dialog is dismissed, and also when
 * the view model reports that a child was added. It is null when the system re-creates the dialog.
 */
class AddKidFragment(
    val kidActionListener: KidActionsListener? = null
) : BaseSelectPhotoDialogFragment() {

    /**
     * String form of the chosen photo, or null when none is chosen. It is read only when the add
     * button is clicked.
     */
    private var kidIconBitmapString: String? = null

    /**
     * Resolved through Koin on first access, which happens when onViewCreated observes its
     * LiveData.
     */
    private val viewModel: AddKidViewModel by lazy { getViewModel<AddKidViewModel>() }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A blank match-parent root, so the dialog starts with full-size content in its
        // full-screen theme.
        val viewRoot = RelativeLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }

        return Dialog(activity!!, R.style.FullScreenDialogTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(viewRoot)
            // A transparent window background lets the layout's own card backgrounds show edge to
            // edge. setLayout then forces the window to full width and height.
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fragment_add_kid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsManager.addKidCardShown()
        initUI()

        animateHand()

        // Observed with viewLifecycleOwner, so the observer goes away with the view. The listener
        // gets childAdded first, and then onDismissAddKidDialog through the dismiss-driven
        // onDismiss.
        viewModel.hideAddKidDialogLiveData.observe(viewLifecycleOwner, Observer {
            kidActionListener?.childAdded()
            dismiss()
        })

        // A one-shot listener: it clears itself after the first tap, so the reveal animation
        // cannot be started again while it runs.
        rootBackgroundView.setOnClickListener {
            AnalyticsManager.addKidButtonPressed(true)
            animateOnAddKidClick()
            rootBackgroundView.setOnClickListener(null)
        }

        kidIconImageView.setOnClickListener {
            showMenu()
        }

        restoreSelectedImageButton.setOnClickListener {
            deletePhoto()
        }

        // Each text change re-runs onKidNameChanged, which sets the button's look and click
        // listener.
        kidNameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onKidNameChanged(s.toString())
            }
        })
    }

    /**
     * Runs on every dismissal path: the back key and the view model signal after an add.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        kidActionListener?.onDismissAddKidDialog()
    }

    override fun onResume() {
        super.onResume()
        // The back key goes through dismiss, so onDismiss notifies the listener. Returning true
        // consumes the key, and every other key falls through to the default handling.
        dialog?.setOnKeyListener { dialog: DialogInterface?, keyCode: Int, _: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    override fun photoFromUri(uri: Uri) {
        // Glide loads the picked image into the icon with rounded corners. The radius is
        // DimensionUtils.dpFromPx(activity, 440F) truncated to an Int.
        Glide.with(this)
            .load(uri)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(DimensionUtils.dpFromPx(activity!!, 440F).toInt())))
            .into(kidIconImageView)

        restoreSelectedImageButton.visibility = View.VISIBLE
        // Decodes the whole bitmap on the calling thread and keeps its string form for the next
        // createChild call.
        val bitmap = MediaStore.Images.Media.getBitmap(context?.contentResolver, uri)
        kidIconBitmapString = BitmapUtils.fromBitmapToString(bitmap)
    }

    override fun deletePhoto() {
        // Clears the string as well as the image, so a removed photo is not sent with the child.
        kidIconImageView.setImageDrawable(null)
        restoreSelectedImageButton.visibility = View.GONE
        kidIconBitmapString = null
    }

    override fun getPathCapturedPhoto(data: Intent) {
        // The captured photo's path goes to toCrop only while a context is attached. Otherwise the
        // result is dropped.
        context?.let { toCrop(getPathOfCapturedPhoto(data, it)) }
    }

    private fun onKidNameChanged(kidName: String) {
        // An empty name gives the inactive background, a disabled button at 0.5 alpha, a hidden
        // check mark and no click listener. Any other text reverses all four and attaches a new
        // listener in place of the old one.
        when (kidName.isEmpty()) {
            true -> {
                kidNameView.setBackgroundResource(R.drawable.bg_et_add_kid)
                addKidButton.isEnabled = false
                addKidButton.alpha = 0.5f
                validKidNameImageView.visibility = View.INVISIBLE
                addKidButton.setOnClickListener(null)
            }

            false -> {
                kidNameView.setBackgroundResource(R.drawable.bg_et_add_kid_active)
                addKidButton.isEnabled = true
                addKidButton.alpha = 1f
                validKidNameImageView.visibility = View.VISIBLE
                // The dialog stays open until the view model reports the child added. The name is
                // trimmed and a missing photo is sent as an empty string.
                addKidButton.setOnClickListener {
                    viewModel.createChild(kidNameEditText.text?.trim().toString(), kidIconBitmapString ?: "")
                }
            }
        }
    }

    private fun initUI() {
        // A zero duration applies these states at once, so the button, name field, avatar and
        // indicator start hidden. avatarView is also placed between the name field and the button,
        // ready for its reveal.
        please(0) {
            animate(addKidButton).toBe {
                invisible()
            }
            animate(kidNameView).toBe {
                invisible()
            }
            animate(avatarView).toBe {
                centerBetweenViews(kidNameView, addKidButton, vertical = true)
                invisible()
            }
            animate(slidingUpViewIndicator).toBe {
                invisible()
            }
        }.start()

        // The delete-photo button stays hidden until photoFromUri shows it.
        restoreSelectedImageButton.visibility = View.GONE
    }

    private fun animateOnAddKidClick() {
        // All sizes come from the default display, in pixels.
        val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val maxDisplayWidth = wm.defaultDisplay.width
        // Integer division comes first, then the fraction. For example, a height of 1920 gives
        // 1920 / 10 = 192, and 192 * 6.5 = 1248.
        val sixtyFivePercentsOfHeightOfScreen = (wm.defaultDisplay.height / 10 * 6.5).toInt()
        // Integer division drops the remainder, so a width of 1080 gives 10f and a width of 1099
        // also gives 10f.
        val onePercentOfWidth = (maxDisplayWidth / 100).toFloat()
        // This negative margin pushes the bottom card down by its own height minus 1% of the
        // width, leaving a sliver visible. For example, a height of 300 with a width of 1080 gives
        // -300 + 10 = -290.
        val marginToHideBottomBackground = bottomCardBackground.height * -1f + onePercentOfWidth

        val bottomAnimation = please(DURATION_ANIMATE_ADD_KID) {
            animate(bottomCardBackground).toBe {
                bottomOfItsParent(marginPx = marginToHideBottomBackground)
                width(maxDisplayWidth)
            }
        }

        val centerAnimation = please(DURATION_ANIMATE_ADD_KID) {
            animate(centerCardBackground).toBe {
                bottomOfItsParent()
                height(sixtyFivePercentsOfHeightOfScreen)
                width(maxDisplayWidth)
            }
        }

        val topAnimation = please(DURATION_ANIMATE_ADD_KID) {
            animate(topCardBackground).toBe {
                // Places the top card just above the centre card, which grows to 65% of the
                // height. With the numbers above, the margin is 1248 - 10 = 1238.
                bottomOfItsParent(marginPx = sixtyFivePercentsOfHeightOfScreen - onePercentOfWidth)
                width(maxDisplayWidth)
            }
        }

        // The hint fades out in 200 ms, faster than the 450 ms card moves.
        val handAnimation = please(DURATION_ANIMATE_HIDE_HINT) {
            animate(tutorialHintTitleTextView).toBe {
                invisible()
            }
            animate(handTutorialImageView).toBe {
                invisible()
            }
        }

        val kidNameAppearAnimation = please(DURATION_ANIMATE_ADD_KID) {
            animate(kidNameView).toBe {
                visible()
            }
        }

        val endAnimation = please(DURATION_ANIMATE_ADD_KID) {
            animate(addkidIconImageView).toBe {
                centerBetweenViews(kidNameView, addKidButton, vertical = true)
                centerHorizontalInParent()
                invisible()
            }
            animate(addKidButton).toBe {
                visible()
            }
            animate(avatarView).toBe {
                visible()
            }
            animate(addKidTitleTextView).toBe {
                aboveOf(kidNameView)
            }
            animate(slidingUpViewIndicator).toBe {
                visible()
            }
        }

        // When endAnimation starts, the title is set to full width with dp_26 side margins,
        // centred and in capitals, before aboveOf moves it over the name field.
        endAnimation.withStartAction {
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            val margin = resources.getDimension(R.dimen.dp_26).toInt()
            params.setMargins(margin, 0, margin, 0)
            addKidTitleTextView.layoutParams = params
            addKidTitleTextView.isAllCaps = true
            addKidTitleTextView.gravity = Gravity.CENTER_HORIZONTAL
        }

        // The name field appears only after the centre card has finished growing, so it runs after
        // the other moves instead of alongside them.
        centerAnimation.withEndAction {
            kidNameAppearAnimation.start()
        }

        // Sets the button's first enabled or disabled state once the reveal ends. It uses any text
        // already typed, since until now the button had only been hidden.
        endAnimation.withEndAction {
            onKidNameChanged(kidNameEditText.text.toString())
        }

        // All five animations start together. Only kidNameAppearAnimation waits for another one.
        endAnimation.start()
        handAnimation.start()
        topAnimation.start()
        centerAnimation.start()
        bottomAnimation.start()
    }

    private fun animateHand() {
        // The listener below restarts this same Animation instance.
        val upAnimation = AnimationUtils.loadAnimation(context, R.anim.hand_jump)
        upAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            // Restarting on end loops the hand hint while the dialog shows; its last end may come after
            // the view is gone.
            override fun onAnimationEnd(animation: Animation?) {
                handTutorialImageView?.startAnimation(upAnimation)
            }

            override fun onAnimationStart(animation: Animation?) {}
        })
        // Started once here; onAnimationEnd keeps it looping from then on.
        handTutorialImageView.startAnimation(upAnimation)
    }

    companion object {
        /**
         * Durations in milliseconds for the card reveal and for the hint fade.
         */
        const val DURATION_ANIMATE_ADD_KID = 450L
        const val DURATION_ANIMATE_HIDE_HINT = 200L
    }
}
