package kz.elnemex.android.ui.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import kz.elnemex.android.R
import kz.elnemex.android.utils.StringUtils

class CustomImageComponent : AppCompatImageView {

    /**
     * Name uses when user not chosen photo
     * Will be created first letter
     */
    var name: String? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Photo address, loaded with Glide
     */
    var photo: String? = null
        set(value) {
            field = value
            invalidate()

        }

    var uri: Uri? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Radius of the circle, set to half the width when the size changes.
     */
    private var radius: Float = 20f

    /**
     * The radius for the rounded corners of the view.
     */
    private var cornerRadius: Float = 78f

    /**
     * Background fill color.
     */
    var fillColor: Int = Color.WHITE

    /**
     * When is true, view drawing circle, by default is false.
     */
    private var isCircle: Boolean = false
    private var strokeWidth: Float = 0f

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // TypedArray indices are positions in R.styleable.CustomImageComponent and must follow its
        // attribute order.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CustomImageComponent,
            defStyleAttr,
            0
        )

        fillColor =
            typedArray.getColor(R.styleable.CustomImageComponent_cic_fillColor, fillColor)

        isCircle = typedArray.getBoolean(R.styleable.CustomImageComponent_cic_isCircle, isCircle)
        strokeWidth =
            typedArray.getDimension(R.styleable.CustomImageComponent_cic_strokeWidth, strokeWidth)

        cornerRadius =
            typedArray.getDimension(R.styleable.CustomImageComponent_cic_cornerRadius, cornerRadius)

        // This is an initial value only; onSizeChanged replaces it with half the width.
        radius =
            typedArray.getDimension(R.styleable.CustomImageComponent_cic_cornerRadius, radius)
        typedArray.recycle()

        init()

    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        init()
    }

    private fun init() {
        isSaveEnabled = true
        scaleType = ImageView.ScaleType.CENTER_CROP

        // A software layer is used only for API 11 through 19. From API 20 on, the default layer
        // type stays.
        if (Build.VERSION.SDK_INT < 20 && Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }


    }

    /**
     * The radius follows width alone, so the circle assumes a square view. For example, 120 px
     * wide gives radius 60.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scaleType = ImageView.ScaleType.CENTER_CROP
        setCircleRadius(w / 2)
    }

    /**
     * Background shapes are drawn before the clip is set, so only the letter and the image from
     * super.onDraw are clipped. Loading runs on every draw while photo is non-null; a uri is set once.
     */
    override fun onDraw(canvas: Canvas) {
        if (isCircle) {
            drawCircles(canvas)
            drawCircleClipPath(canvas)
        } else {
            drawRoundedRect(canvas)
            drawRectClipPath(canvas)
        }
        if (name != null) {
            drawInitLetters(canvas)
        }
        if (uri != null) {
            setUriImage()
        }
        if (photo != null) {
            loadPhoto()
        }
        super.onDraw(canvas)
    }

    private fun drawCircleClipPath(canvas: Canvas) {
        val size = radius * 2
        val border = strokeWidth
        val p = Path()
        // The clip is inset by strokeWidth. For example, radius 60 with stroke 4 gives RectF(4, 4,
        // 116, 116) with corner radius 60.
        val r = RectF(border, border, size - border, size - border)
        p.addRoundRect(r, radius, radius, Path.Direction.CW)
        canvas.clipPath(p)
    }

    private fun drawRectClipPath(canvas: Canvas) {
        val size = width
        val border = strokeWidth
        val p = Path()
        // Width is used for both sides, so the clip is a square of the view's width.
        val r = RectF(border, border, size - border, size - border)
        p.addRoundRect(r, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.clipPath(p)
    }


    private fun drawRoundedRect(canvas: Canvas) {
        val rectOut = RectF(0f, 0f, width.toFloat(), this.height.toFloat())
        val rectIn = RectF(
            strokeWidth,
            strokeWidth,
            width.toFloat() - strokeWidth,
            this.height.toFloat() - strokeWidth
        )
        val paint = Paint()
        paint.color = fillColor
        canvas.drawRoundRect(rectOut, cornerRadius, cornerRadius, paint)
        // The inner corner radius shrinks by strokeWidth so both outlines stay concentric; for
        // example, 78 and 4 give 74.
        canvas.drawRoundRect(
            rectIn,
            cornerRadius - strokeWidth,
            cornerRadius - strokeWidth,
            paint
        )
    }

    private fun drawCircles(canvas: Canvas) {
        val centerX: Int = (width / 2)
        val centerY: Int = (height / 2)
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius, getFill())
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius - 2, getStroke())
    }


    /**
     * Draws the initial letter of the name in the center of the view
     */
    private fun drawInitLetters(canvas: Canvas) {
        val centerX: Int = (width / 2)
        val centerY: Int = centerX
        val paint = getTextPaint()
        // Ascent is negative, so this moves the baseline down to roughly centre the glyph. For
        // example, an ascent of -40 gives 15 px. centerY equals centerX, which assumes a square
        // view.
        val textHeight: Float = paint.fontMetrics.ascent * -0.375f
        canvas.drawText(
            StringUtils.getInitialLetter(name!!),
            centerX.toFloat(),
            centerY.toFloat() + textHeight,
            paint
        )
    }

    private fun setUriImage() {
        setImageURI(uri)
        // Both are cleared once the image is set, so the draw that their setters ask for loads nothing more.
        uri = null
        photo = null
    }

    private fun getTextPaint(): TextPaint {
        val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        // The text size is a third of the width in pixels. For example, width 120 gives 40.
        textPaint.textSize = (width / 3).toFloat()
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.CENTER
        return textPaint
    }

    private fun loadPhoto() {
        Glide.with(context)
            .asBitmap()
            .load(photo)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    setBitmap(bitmap)
                }

                // When the load is cleared, the image already set stays in place.
                override fun onLoadCleared(placeholder: Drawable?) {}

            })
    }

    fun loadPhoto(photoUrl: String) {
        Glide.with(context)
            .asBitmap()
            .load(photoUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    setBitmap(bitmap)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

            })
    }


    fun setBitmap(bitmap: Bitmap) {
        setImageBitmap(bitmap)
    }

    fun setImage(drawable: Int) {
        setImageResource(drawable)
    }


    private fun getStroke(): Paint {
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeWidth = strokeWidth
        paint.strokeCap = Paint.Cap.SQUARE
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        return paint
    }

    private fun getFill(): Paint {
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = fillColor
        paint.style = Paint.Style.FILL
        return paint
    }

    /**
     * Neither setter redraws; the change shows on the next draw.
     */
    fun setStrokeWidth(strokeWidth: Int) {
        this.strokeWidth = strokeWidth.toFloat()
    }


    /**
     *
     * @param isCircle
     * If isCircle = true, drawing circle
     * If isCircle = false, drawing rectangle with corner radius
     */
    fun isCircle(isCircle: Boolean) {
        this.isCircle = isCircle
    }

    /**
     * Both sources are cleared first so that later draws no longer start loads.
     */
    fun deletePhoto() {
        photo = null
        uri = null
        setImageResourceTransparent()

    }

    private fun setCircleRadius(circleRadius: Int) {
        this.radius = circleRadius.toFloat()
    }

    private fun setImageResourceTransparent() {
        setImageResource(android.R.color.transparent)
    }
}
