/*
 * Shows a bottom-sheet dialog that collects a child's name and an optional photo, then asks the
 * view model to create the child. Tapping the icon opens the photo menu; photoFromUri shows the
 * chosen image, reveals the restore button and stores the image as a string in
 * kidIconBitmapString, and deletePhoto undoes all three. Each name edit enables or disables the
 * add button, whose click passes the trimmed name and the stored photo to createChild. The dialog
 * dismisses itself when the view model's hideAddKidDialogLiveData emits.
 */
package kz.elnemex.android.ui.dialogs.add_kid_bottom

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import org.koin.androidx.viewmodel.ext.android.viewModel

import kz.elnemex.android.R
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.ui.core.BaseSelectPhotoBottomSheetDialog
import kz.elnemex.android.utils.BitmapUtils
import kz.elnemex.android.utils.DimensionUtils
import kz.elnemex.android.utils.getPathOfCapturedPhoto

class AddKidSettingsBottomFragment : BaseSelectPhotoBottomSheetDialog() {

    private val viewModel: AddKidSettingsBottomViewModel by viewModel()
    /**
     * String form of the chosen photo; null until a photo is picked and again after deletePhoto,
     * and sent as an empty string when null.
     */
    private var kidIconBitmapString: String? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The superclass result is ignored; this layout is inflated and returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_bottom_settings_add_kid, container, false)
    }

    override fun getCornerRadius(): Float {
        return context!!.resources.getDimension(R.dimen.dp_40)
    }

    override fun getPeekHeight(): Int {
        return context?.resources?.getDimension(R.dimen.dp_525)?.toInt()!!

    }

    override fun onStart() {
        super.onStart()
        // onStart runs after the dialog is created, so its window exists here.
        val window = dialog!!.window!!
        val lp = window.attributes
        // A dim amount of 0.5 half-darkens the content behind the sheet.
        lp.dimAmount = 0.5f
        window.attributes = lp
        context?.let {
            window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(it, R.color.colorBlueWithAlpha)))
        }
        setStatusBarColor()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsManager.addKidCardShown()
        // Bound to viewLifecycleOwner so the observer is removed together with the view.
        viewModel.hideAddKidDialogLiveData.observe(viewLifecycleOwner, Observer {
            dismiss()
        })
        requireView().findViewById<ImageView>(R.id.kidIconImageView).setOnClickListener {
            showMenu()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.restoreSelectedImageButton).setOnClickListener {
            deletePhoto()
        }

        // Only onTextChanged does work, so the add button's state changes on the first edit and on
        // each one after it.
        requireView().findViewById<AppCompatEditText>(R.id.kidNameEditText).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    onKidNameChanged(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {
                }

            }
        )
    }

    private fun setStatusBarColor() {
        val window = dialog!!.window!!
        val decorView = window.decorView
        // Clearing only the light-status-bar bit keeps the other UI flags while status bar icons
        // are drawn light.
        decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    override fun photoFromUri(uri: Uri) {
        Glide.with(this).load(uri)
            .apply(
                RequestOptions.bitmapTransform(RoundedCorners(DimensionUtils.dpFromPx(activity!!, 440f).toInt()))
            )
            .into(requireView().findViewById(R.id.kidIconImageView))
        requireView().findViewById<AppCompatImageButton>(R.id.restoreSelectedImageButton).visibility = View.VISIBLE
        // The full bitmap is decoded from the uri through the content resolver before it is turned
        // into a string.
        kidIconBitmapString =
            BitmapUtils.fromBitmapToString(
                MediaStore.Images.Media.getBitmap(
                    context?.contentResolver,
                    uri
                )
            )

    }

    override fun deletePhoto() {
        requireView().findViewById<ImageView>(R.id.kidIconImageView).setImageDrawable(null)
        requireView().findViewById<AppCompatImageButton>(R.id.restoreSelectedImageButton).visibility = View.GONE
        kidIconBitmapString = null
    }

    override fun getPathCapturedPhoto(data: Intent) {
        // The captured photo's path goes through cropping rather than straight to display.
        context?.let { toCrop(getPathOfCapturedPhoto(data, it)) }
    }

    private fun onKidNameChanged(kidName: String) {

        // Emptiness is tested on the untrimmed text; trimming happens only when the button is
        // pressed.
        if (kidName.isEmpty()) {
            requireView().findViewById<Button>(R.id.addKidButton).isEnabled = false
            requireView().findViewById<Button>(R.id.addKidButton).alpha = 0.3f
            requireView().findViewById<AppCompatImageView>(R.id.validKidNameImageView).visibility = View.INVISIBLE
            // Removing the listener means a disabled button cannot trigger createChild even if it
            // gets a click.
            requireView().findViewById<Button>(R.id.addKidButton).setOnClickListener(null)

        } else {
            requireView().findViewById<Button>(R.id.addKidButton).isEnabled = true
            requireView().findViewById<Button>(R.id.addKidButton).alpha = 1f
            requireView().findViewById<AppCompatImageView>(R.id.validKidNameImageView).visibility = View.VISIBLE
            // The name and kidIconBitmapString are read when the button is clicked, so a photo
            // chosen or removed after the last edit is still reflected.
            requireView().findViewById<Button>(R.id.addKidButton).setOnClickListener {
                viewModel.createChild(
                    requireView()
                        .findViewById<AppCompatEditText>(R.id.kidNameEditText).text?.trim().toString()
                    , kidIconBitmapString ?: ""
                )
            }
        }
    }

}
