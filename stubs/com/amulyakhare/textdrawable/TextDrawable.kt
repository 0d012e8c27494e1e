// Stand-in for TextDrawable (com.amulyakhare.textdrawable): a letter drawn centred on a coloured rectangle.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

class TextDrawable private constructor(private val text: String, color: Int, textColor: Int) : Drawable() {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = textColor
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
    }

    override fun draw(canvas: Canvas) {
        val r = bounds
        canvas.drawRect(r, fill)
        textPaint.textSize = minOf(r.width(), r.height()) / 2f
        val y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, r.exactCenterX(), y, textPaint)
    }

    override fun setAlpha(alpha: Int) { fill.alpha = alpha; textPaint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { fill.colorFilter = colorFilter; textPaint.colorFilter = colorFilter }
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    /**
     * This stub's builder only sets the text colour and builds rectangles; the library's builder
     * also sets size, font, bold, upper-casing and border, and builds round shapes.
     */
    class Builder internal constructor() {
        private var textColor = Color.WHITE
        fun beginConfig() = this
        fun textColor(color: Int) = apply { textColor = color }
        fun endConfig() = this
        fun buildRect(text: String, color: Int) = TextDrawable(text, color, textColor)
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}
