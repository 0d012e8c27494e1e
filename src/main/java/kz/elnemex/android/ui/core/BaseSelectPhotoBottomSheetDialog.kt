/*
 * Offers a three-item menu: take a photo, pick one from the gallery, or delete the current one.
 * The camera path needs CAMERA and then WRITE_EXTERNAL_STORAGE before it launches capture. The
 * gallery path needs READ_EXTERNAL_STORAGE before launching the picker. onRequestPermissionsResult
 * resumes each chain once its permission is granted. A picked image is resolved to a file path and
 * cropped to a square with UCrop. The crop result goes to the subclass through photoFromUri, while
 * camera results and deletion are left entirely to subclasses.
 */
package kz.elnemex.android.ui.core

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.andrefrsousa.superbottomsheet.SuperBottomSheetFragment
import com.facebook.FacebookSdk
import com.yalantis.ucrop.UCrop

import java.io.File

import kz.elnemex.android.R
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.utils.getPath

import org.koin.android.ext.android.inject

abstract class BaseSelectPhotoBottomSheetDialog : SuperBottomSheetFragment() {

    companion object {
        private const val CAMERA_PERMISSION_CODE = 101
        private const val CAMERA_REQUEST = 100
        private const val PICK_IMAGE = 102
        private const val GALLERY_PERMISSION_CODE = 104
        private const val WRITE_EXTERNAL_PERMISSION_CODE = 105
    }

    private val preferences: Preference by inject()

    fun showMenu() {

        val items = resources.getStringArray(R.array.photo_select_menu)
        // Menu positions 0, 1 and 2 map to camera, gallery and delete in the when below.
        val formattedItems = arrayOfNulls<CharSequence>(3)
        for (i in items.indices) {
            formattedItems[i] = Html.fromHtml(items[i])
        }

        AlertDialog.Builder(context).setItems(formattedItems) { dialogInterface, which ->
            when (which) {
                0 -> selectedCamera()
                1 -> pickPhoto()
                2 -> deletePhoto()
            }
        }.setNegativeButton(R.string.cancel, null).show()
    }

    private fun selectedCamera() {
        if (checkPermission(Manifest.permission.CAMERA))
            checkWriteExternalPermission()
        else {
            AnalyticsManager.cameraPopUpShown()
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_CODE)
        }
    }

    private fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA_REQUEST)
    }

    private fun checkWriteExternalPermission() {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            takePhoto()
        else
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                WRITE_EXTERNAL_PERMISSION_CODE
            )
    }

    /**
     * Yields false when the fragment has no activity, because null never equals
     * PERMISSION_GRANTED.
     */
    private fun checkPermission(permission: String) =
        activity?.let {
            ContextCompat.checkSelfPermission(
                it, permission
            )
        } == PackageManager.PERMISSION_GRANTED


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CAMERA_PERMISSION_CODE -> {
                // firstOrNull gives null for an empty result array, as when the request is
                // cancelled, so that counts as denied.
                val permissionGranted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
                if (permissionGranted) {
                    // Records the grant in preferences before continuing to the storage check, and
                    // analytics logs the outcome either way.
                    preferences.setCameraPermission()
                    checkWriteExternalPermission()
                }
                AnalyticsManager.cameraPopUpPressed(permissionGranted)
            }
            GALLERY_PERMISSION_CODE -> {
                val permissionGranted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
                if (permissionGranted) {
                    preferences.setGalleryPermission()
                    pick()
                }
                AnalyticsManager.cameraRollPopUpPressed(permissionGranted)
            }
            // A denied storage permission ends the camera flow silently.
            WRITE_EXTERNAL_PERMISSION_CODE -> if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) takePhoto()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null data intent skips every branch, including crop results and errors.
        data?.let {
            when {
                requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK -> getPathCapturedPhoto(it)
                requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK -> getPathPickedPhoto(it)
                // Matches on the request code alone, so this branch runs for any crop result code
                // before the RESULT_ERROR check below is reached.
                requestCode == UCrop.REQUEST_CROP -> UCrop.getOutput(it)?.let { uri -> photoFromUri(uri) }
                resultCode == UCrop.RESULT_ERROR -> UCrop.getError(it)!!.printStackTrace()
                else -> Unit
            }
        }
    }

    fun toCrop(path: String) {
        if (!TextUtils.isEmpty(path)) {
            val uri = Uri.fromFile(File(path))
            // Writes the crop to the Facebook SDK cache directory under "IMG_" plus the current
            // milliseconds, giving each crop its own file.
            val crop = UCrop.of(uri, Uri.fromFile(File(FacebookSdk.getCacheDir(), "IMG_" + System.currentTimeMillis())))
                .withAspectRatio(1f, 1f)
            // Forces a 1:1 aspect ratio; context!! throws if the fragment is detached.
            startActivityForResult(crop.getIntent(context!!), UCrop.REQUEST_CROP)
        }
    }

    private fun getPathPickedPhoto(data: Intent) {
        var path: String? = null
        // path stays null if the context is gone, the intent has no URI, or getPath returns null,
        // and then no crop starts.
        context?.let { data.data?.let { uri -> path = getPath(it, uri) } }
        path?.let { pickedPath -> toCrop(pickedPath) }
    }

    private fun pick() {
        val pick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(pick, PICK_IMAGE)
    }

    private fun pickPhoto() {
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
            pick()
        else {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), GALLERY_PERMISSION_CODE)
            AnalyticsManager.cameraRollPopUpShown()
        }
    }

    /**
     * Receives the cropped image's file URI.
     */
    abstract fun photoFromUri(uri: Uri)
    /**
     * Handles the raw camera result intent, since this class only starts the capture.
     */
    abstract fun getPathCapturedPhoto(data: Intent)
    abstract fun deletePhoto()
}
