/*
 * Draws map markers as bitmaps: each public draw method hands roundMarker a lambda that paints
 * inside a white disc, leaving a white ring, and gets back a square ARGB bitmap. Sizes are in dp,
 * turned into pixels with the screen density. fromBitmapToString turns a bitmap into JPEG bytes as
 * single-line Base64.
 */
package kz.elnemex.android.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.util.Base64
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream

/** Round map markers, and the Base64 form in which a photo is sent to the server. */
object BitmapUtils {

    /**
     * At density 2 a 44 dp marker is 88 px with a 6 px border, so the inner radius is 44 - 6 = 38
     * px.
     */
    private const val MARKER_DP = 44f
    private const val USER_MARKER_DP = 20f
    private const val BORDER_DP = 3f

    fun drawUserMarker(color: String, context: Context?): Bitmap {
        // A null context falls back to the system resources' density.
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, here and
        // in the kid marker.
        return roundMarker(USER_MARKER_DP * density, BORDER_DP * density) { canvas, c, r ->
            canvas.drawCircle(c, c, r, fill(Color.parseColor(color)))
        }
    }

    fun drawKidMarkerWithTextIcon(color: String, context: Context, name: String): Bitmap {
        val density = context.resources.displayMetrics.density
        return roundMarker(MARKER_DP * density, BORDER_DP * density) { canvas, c, r ->
            canvas.drawCircle(c, c, r, fill(Color.parseColor(color)))
            val text = fill(Color.WHITE).apply { textSize = r; textAlign = Paint.Align.CENTER }
            // Text size equals the inner radius; subtracting half of ascent plus descent centres
            // the glyphs vertically, since ascent is negative.
            canvas.drawText(StringUtils.getInitialLetter(name), c, c - (text.ascent() + text.descent()) / 2, text)
        }
    }

    fun drawKidMarker(context: Context, photo: Bitmap): Bitmap {
        val density = context.resources.displayMetrics.density
        return roundMarker(MARKER_DP * density, BORDER_DP * density) { canvas, c, r ->
            val scaled = Bitmap.createScaledBitmap(photo, (2 * r).toInt().coerceAtLeast(1), (2 * r).toInt().coerceAtLeast(1), true)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
            // The shader is anchored at the canvas origin, so the canvas moves to the disc's
            // top-left corner and the circle is drawn at (r, r).
            canvas.translate(c - r, c - r)
            canvas.drawCircle(r, r, r, paint)
        }
    }

    fun drawPlaceMarker(context: Context, iconKey: String): Bitmap {
        val density = context.resources.displayMetrics.density
        return roundMarker(MARKER_DP * density, BORDER_DP * density) { canvas, c, r ->
            canvas.drawCircle(c, c, r, fill(Color.BLACK))
            // mutate keeps the white tint off other drawables from the same resource; a null
            // drawable leaves just the black disc.
            ContextCompat.getDrawable(context, PlaceUtils.getIconByKey(iconKey))?.mutate()?.let {
                // The icon box is 1.2 r wide: for r = 38, half is 22, a 44 px square around the
                // centre.
                val half = (r * 0.6f).toInt()
                it.setBounds((c - half).toInt(), (c - half).toInt(), (c + half).toInt(), (c + half).toInt())
                it.setTint(Color.WHITE)
                it.draw(canvas)
            }
        }
    }

    fun fromBitmapToString(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    }

    /** A white disc of the given size; draw paints the inside (centre c, radius r). */
    private fun roundMarker(size: Float, border: Float, draw: (Canvas, Float, Float) -> Unit): Bitmap {
        val bitmap = Bitmap.createBitmap(size.toInt(), size.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val c = size / 2
        canvas.drawCircle(c, c, c, fill(Color.WHITE))
        // The lambda gets the inner radius c - border, so the outer white disc shows as a ring of
        // the border width.
        draw(canvas, c, c - border)
        return bitmap
    }

    private fun fill(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
}
