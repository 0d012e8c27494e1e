/*
 * Provides a base dialog fragment that lets the user take a photo, pick one from the gallery or
 * delete the current one, with subclasses supplying deletePhoto, photoFromUri and
 * getPathCapturedPhoto. The camera path needs the camera permission and then write storage, in
 * that order, before the capture intent is launched; the gallery path needs read storage. Each
 * permission request and launched activity carries its own request code, and the two result
 * callbacks use that code to resume the right step. A gallery pick is turned into a file path and
 * sent to a square crop screen, and the crop output is handed to photoFromUri.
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
import android.text.Spanned
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.facebook.FacebookSdk
import com.yalantis.ucrop.UCrop
import java.io.File
import kz.elnemex.android.R
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.utils.getPath
import org.koin.android.ext.android.inject

abstract class BaseSelectPhotoDialogFragment : DialogFragment() {

    /**
     * Request codes are kept distinct so that both result callbacks can tell which permission or
     * activity a result belongs to.
     */
    companion object {
        private const val CAMERA_REQUEST = 100
        private const val PICK_IMAGE = 102
        private const val CAMERA_PERMISSION_CODE = 101
        private const val GALLERY_PERMISSION_CODE = 104
        private const val WRITE_EXTERNAL_PERMISSION_CODE = 105
    }

    private val preferences: Preference by inject()

    fun showMenu() {
        val menuRes = resources.getStringArray(R.array.photo_select_menu)
        // The array has three slots for the three indexes handled below, and each entry is parsed
        // as HTML so the string resources can carry markup.
        val menu = arrayOfNulls<Spanned>(3)
        for (i in menuRes.indices) menu[i] = Html.fromHtml(menuRes[i])

        AlertDialog.Builder(context)
            .setItems(menu) { _, i ->
                when (i) {
                    0 -> selectedCamera()
                    1 -> pickPhoto()
                    2 -> deletePhoto()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * If the camera permission is missing, the flow resumes from onRequestPermissionsResult, which
     * calls checkWriteExternalPermission once the permission is granted.
     */
    private fun selectedCamera() {
        if (checkPermission(Manifest.permission.CAMERA)) checkWriteExternalPermission()
        else {
            AnalyticsManager.cameraPopUpShown()
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_CODE)
        }
    }

    abstract fun deletePhoto()

    private fun takePhoto() {
        // No output file is passed, so the capture comes back in the result intent handed to
        // getPathCapturedPhoto.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST)
    }

    abstract fun photoFromUri(uri: Uri)

    private fun checkWriteExternalPermission() {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) takePhoto()
        else requestPermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            WRITE_EXTERNAL_PERMISSION_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // Only the first result is read, because each request here asks for a single
            // permission; an interrupted request hands back none, which counts as denied.
            val permissionGranted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
            if (permissionGranted) {
                preferences.setCameraPermission()
                checkWriteExternalPermission()
            }
            // The outcome is reported whether or not the permission was granted, after any
            // preference update.
            AnalyticsManager.cameraPopUpPressed(permissionGranted)
        } else if (requestCode == GALLERY_PERMISSION_CODE) {
            val permissionGranted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
            if (permissionGranted) {
                preferences.setGalleryPermission()
                pick()
            }
            AnalyticsManager.cameraRollPopUpPressed(permissionGranted)
        } else if (requestCode == WRITE_EXTERNAL_PERMISSION_CODE) {
            // A denial here simply ends the camera flow, with no preference or analytics call.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) takePhoto()
        }
    }

    abstract fun getPathCapturedPhoto(data: Intent)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result without a data intent is dropped, whatever its request code.
        if (data != null) {
            if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) getPathCapturedPhoto(
                data
            )
            else if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) getPathPickedPhoto(
                data
            )
            else if (requestCode == UCrop.REQUEST_CROP) {
                val resultUri = UCrop.getOutput(data)
                if (resultUri != null) photoFromUri(resultUri)
            } else if (resultCode == UCrop.RESULT_ERROR) {
                UCrop.getError(data)!!.printStackTrace()
            }
        }
    }

    /**
     * An empty path does nothing. Each crop writes to a new cache file named IMG_ plus the current
     * milliseconds, for example IMG_1700000000000, and the 1:1 ratio keeps the crop square.
     */
    fun toCrop(path: String) {
        if (!TextUtils.isEmpty(path)) {
            val uCrop = UCrop.of(
                Uri.fromFile(File(path)),
                Uri.fromFile(File(FacebookSdk.getCacheDir(), "IMG_" + System.currentTimeMillis()))
            )
                .withAspectRatio(1f, 1f)

            // Requires the fragment to be attached, since the crop intent is built from its
            // context.
            startActivityForResult(uCrop.getIntent(context!!), UCrop.REQUEST_CROP)
        }
    }

    private fun getPathPickedPhoto(data: Intent) {
        // The pick ends silently if the fragment is detached, the intent has no URI, or getPath
        // finds no path.
        context?.let {
            data.data?.let { uri ->
                val path = getPath(it, uri)
                if (path != null) toCrop(path)
            }
        }
    }

    private fun pick() {
        startActivityForResult(
            Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ), PICK_IMAGE
        )
    }

    private fun pickPhoto() {
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) pick()
        else {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), GALLERY_PERMISSION_CODE)
            AnalyticsManager.cameraRollPopUpShown()
        }
    }

    private fun checkPermission(permission: String): Boolean {
        // Reports false without an activity, so the callers request the permission instead of
        // launching.
        return if (activity != null) {
            ContextCompat.checkSelfPermission(
                activity!!,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        } else false
    }

}
