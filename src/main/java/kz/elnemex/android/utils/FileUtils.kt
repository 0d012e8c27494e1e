package kz.elnemex.android.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import java.io.File

/** A file path for a picked image: a file Uri's own path, or a copy of the content in the cache. */
fun getPath(context: Context, uri: Uri): String? {
    if (uri.scheme == "file") return uri.path
    return try {
        val file = File(context.cacheDir, "picked_${System.currentTimeMillis()}.jpg")
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        } ?: return null
        file.absolutePath
    } catch (e: Exception) {
        null
    }
}

/** The camera returns its thumbnail in the "data" extra; it is saved to the cache. "" on failure. */
fun getPathOfCapturedPhoto(data: Intent, context: Context): String {
    val bitmap = data.extras?.get("data") as? Bitmap ?: return ""
    return try {
        val file = File(context.cacheDir, "captured_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        file.absolutePath
    } catch (e: Exception) {
        ""
    }
}
