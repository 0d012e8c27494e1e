// Stand-in for uCrop (com.yalantis.ucrop): UCrop builds the request, UCropActivity crops the image's centre to the aspect ratio into the output Uri.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class UCrop private constructor(private val source: Uri, private val destination: Uri) {
    private var ratioX = 0f
    private var ratioY = 0f

    fun withAspectRatio(x: Float, y: Float) = apply { ratioX = x; ratioY = y }

    fun getIntent(context: Context): Intent = Intent(context, UCropActivity::class.java)
        .putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination)
        .putExtra(EXTRA_ASPECT_RATIO_X, ratioX).putExtra(EXTRA_ASPECT_RATIO_Y, ratioY)

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96
        internal const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        internal const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        internal const val EXTRA_ERROR = "com.yalantis.ucrop.Error"
        internal const val EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX"
        internal const val EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY"

        @JvmStatic fun of(source: Uri, destination: Uri) = UCrop(source, destination)
        @JvmStatic fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
        @JvmStatic fun getError(intent: Intent): Throwable? = intent.getSerializableExtra(EXTRA_ERROR) as Throwable?
    }
}

/** Crops at once (no editing screen) and finishes with RESULT_OK and the output Uri, or RESULT_ERROR and the error. */
class UCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        try {
            val src = open(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)!!).use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalArgumentException("The input is not an image")
            val x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
            val y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
            var w = src.width
            var h = src.height
            // With no ratio set the whole image is kept, whereas the library then lets the user
            // drag a free crop.
            if (x > 0 && y > 0) {
                if (w * y > h * x) w = (h * x / y).toInt() else h = (w * y / x).toInt()
            }
            val cropped = Bitmap.createBitmap(src, (src.width - w) / 2, (src.height - h) / 2, maxOf(w, 1), maxOf(h, 1))
            write(output!!).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // Only the output Uri is returned, while the library's result also carries the crop's
            // aspect ratio, size and offsets.
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }

    private fun open(uri: Uri): InputStream =
        if (uri.scheme == "file") FileInputStream(File(uri.path!!)) else contentResolver.openInputStream(uri)!!

    private fun write(uri: Uri): OutputStream =
        if (uri.scheme == "file") FileOutputStream(File(uri.path!!)) else contentResolver.openOutputStream(uri)!!
}
