/*
 * A full-screen dialog for editing one child's name and photo. The child always comes back from
 * the fragment arguments through kidItem. The photo hooks from the base class update the image
 * view and the restore button, then push an encoded photo, or a cleared one, into the view model.
 * On Done the name is sent with that photo. The view model's events then close the dialog. On
 * success they also ask the listener, if any, to refresh its child list. An error only shows a
 * toast before closing.
 */
package kz.elnemex.android.ui.dialogs.kid_edit

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kz.elnemex.android.R
import kz.elnemex.android.common.Constants.EXTRAS.EXTRA_CHILD
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.ui.core.BaseSelectPhotoDialogFragment
import kz.elnemex.android.ui.main.home.kid.KidActionsListener
import kz.elnemex.android.utils.DimensionUtils
import kz.elnemex.android.utils.getPathOfCapturedPhoto

/** The kid is kept in the arguments; the listener is null when the system re-creates the dialog. */
class EditKidFragment(
    kid: ChildDTO? = null,
    val kidActionListener: KidActionsListener? = null
) : BaseSelectPhotoDialogFragment() {

    /**
     * With a null kid no arguments are set here, so kidItem throws unless arguments were supplied
     * some other way.
     */
    init { kid?.let { arguments = bundleOf(EXTRA_CHILD to it) } }

    /**
     * Read from the bundle on every access rather than cached. The cast fails if the stored value
     * is not a ChildDTO.
     */
    val kidItem: ChildDTO get() = requireArguments().getSerializable(EXTRA_CHILD) as ChildDTO

    /**
     * Resolved through Koin only on first access, which happens after the fragment is attached.
     */
    private val viewModel by lazy {
        getViewModel<EditKidViewModel>()
    }

    /**
     * The blank RelativeLayout is only a placeholder. DialogFragment later sets the view from
     * onCreateView as the dialog's content.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rlLayout = RelativeLayout(activity)
        rlLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialog = Dialog(requireActivity(), R.style.FullScreenDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(rlLayout)
        // A transparent window background lets only the inflated layout's own background show, and
        // MATCH_PARENT stretches the window over the screen.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_edit_kid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are not stacked when the view is re-created.
        viewModel.successUpdatedLiveData.observe(viewLifecycleOwner, Observer {
            // After re-creation the listener is null, so the refresh is skipped but the dialog
            // still closes.
            kidActionListener?.updateChildList()
            this.dismiss()
        })
        viewModel.successDeletedLiveData.observe(viewLifecycleOwner, Observer {
            kidActionListener?.updateChildList()
            Toast.makeText(context, R.string.successfully_deleted, Toast.LENGTH_SHORT).show()
            this.dismiss()
        })
        // Any error closes the dialog right after the toast, so the typed name and picked photo
        // are dropped.
        viewModel.errorMessageLiveData.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            this.dismiss()
        })
        requireView().findViewById<ImageView>(R.id.kidIconImageView).setOnClickListener {
            showMenu()
        }
        requireView().findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            this.dismiss()
        }

        // Deleting is left entirely to the listener with the current kid, and this handler does
        // not close the dialog.
        requireView().findViewById<TextView>(R.id.deleteDeviceButton).setOnClickListener {
            kidActionListener?.deleteChildDeviceClicked(kidItem)
        }
        requireView().findViewById<AppCompatEditText>(R.id.kidNameEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Runs on every edit, so the Done button's state and click handler always match
                // the current text.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    onKidNameChanged(s.toString())
                }
            })
        // Must come after the watcher is added. setText then fires onTextChanged, which sets
        // Done's first state from the stored name.
        initKidData()
    }

    /**
     * The picked image replaces the shown one, with its corner radius derived from 440 through
     * DimensionUtils.dpFromPx. The view model then encodes it so the next update sends it.
     */
    override fun photoFromUri(uri: Uri) {
        Glide.with(this)
            .load(uri)
            .apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        DimensionUtils.dpFromPx(
                            requireActivity(),
                            440F
                        ).toInt()
                    )
                )
            )
            .into(requireView().findViewById(R.id.kidIconImageView))
        requireView().findViewById<AppCompatImageButton>(R.id.restoreSelectedImageButton).visibility =
            View.VISIBLE
        // Encoding runs synchronously on the calling thread and overwrites any photo string from
        // an earlier pick.
        viewModel.getStringOfBitmap(context, uri)
    }

    /**
     * Clears the image, hides the restore button and empties the view model's photo string, so the
     * next update sends an empty photo.
     */
    override fun deletePhoto() {
        requireView().findViewById<ImageView>(R.id.kidIconImageView).setImageDrawable(null)
        requireView().findViewById<AppCompatImageButton>(R.id.restoreSelectedImageButton).visibility =
            View.GONE
        viewModel.deletePhotoClicked()
    }

    /**
     * The captured photo's file path is passed on to toCrop. Nothing happens when the fragment has
     * no context.
     */
    override fun getPathCapturedPhoto(data: Intent) {
        context?.apply {
            val imageFilePath: String = getPathOfCapturedPhoto(data, this)
            toCrop(imageFilePath)
        }
    }

    private fun initKidData() {
        requireView().findViewById<AppCompatEditText>(R.id.kidNameEditText).setText(kidItem.name)

        // An existing photo is loaded only when the URL is non-null and non-empty. Otherwise the
        // image view and restore button keep their layout defaults.
        if (!kidItem.photo.isNullOrEmpty()) {
            Glide.with(this)
                .load(kidItem.photo)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(
                            DimensionUtils.dpFromPx(
                                requireActivity(),
                                440F
                            ).toInt()
                        )
                    )
                )
                .into(requireView().findViewById(R.id.kidIconImageView))
            requireView().findViewById<AppCompatImageButton>(R.id.restoreSelectedImageButton).visibility =
                View.VISIBLE
        }
    }

    private fun onKidNameChanged(kidName: String) {
        // An empty name disables Done, dims it to 30% opacity, hides the check mark and removes
        // its click handler, so a tap does nothing.
        if (kidName.isEmpty()) {
            requireView().findViewById<Button>(R.id.doneButton).isEnabled = false
            requireView().findViewById<Button>(R.id.doneButton).alpha = 0.3f
            requireView().findViewById<AppCompatImageView>(R.id.validKidNameImageView).visibility =
                View.INVISIBLE
            requireView().findViewById<Button>(R.id.doneButton)
                .setOnClickListener(null)
            return
        }
        requireView().findViewById<Button>(R.id.doneButton).isEnabled = true
        requireView().findViewById<Button>(R.id.doneButton).alpha = 1f
        requireView().findViewById<AppCompatImageView>(R.id.validKidNameImageView).visibility =
            View.VISIBLE

        // The handler is replaced on every edit. It reads the field at tap time and trims it, so
        // typing "Ann " sends "Ann" with kidItem.id.
        requireView().findViewById<Button>(R.id.doneButton).setOnClickListener {
            viewModel.updateKid(kidItem.id, requireView().findViewById<AppCompatEditText>(R.id.kidNameEditText).text?.trim().toString())
        }
    }

}
