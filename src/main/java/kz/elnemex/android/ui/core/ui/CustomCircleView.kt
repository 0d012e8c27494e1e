/*
 * Draws a filled circle of circleRadius at the view's centre, a stroke ring inside it and, when
 * isChecked, a check mark made of two stroked lines. Sizes come from XML attributes in pixels,
 * falling back to the field defaults. init sets the minimum size to the diameter. Paints are
 * rebuilt on each draw from the current fields.
 */
package kz.elnemex.android.ui.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import kz.elnemex.android.R

/**
 * Filled circle with an inner stroke ring and an optional check mark.
 */
class CustomCircleView : View {

    /**
     * Radius of the filled circle.
     */
    var circleRadius: Int = 20
        set(value) {
            field = value
            invalidate()
        }
    /**
     * strokeColor, strokeWidth and isChecked do not call invalidate, so a change to them shows
     * only on the next redraw, unlike circleRadius and fillColor.
     */
    var strokeColor: Int = Color.WHITE
    var strokeWidth: Int = 15
    var fillColor: Int = -1680014
        set(value) {
            field = value
            invalidate()
        }
    var isChecked: Boolean = false


    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCircleView, defStyleAttr, 0)
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.CustomCircleView_ccv_strokeWidth, strokeWidth)
        fillColor = typedArray.getColor(R.styleable.CustomCircleView_ccv_fillColor, fillColor)
        circleRadius = typedArray.getDimensionPixelSize(R.styleable.CustomCircleView_ccv_circleRadius, circleRadius)
        isChecked = typedArray.getBoolean(R.styleable.CustomCircleView_ccv_checked, isChecked)
        typedArray.recycle()
        init()
    }

    /**
     * Delegates with defStyleAttr 0, so the three-argument constructor reads the attributes first.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        init()
    }

    private fun init() {
        // The minimum is the diameter: radius 20 gives 40 px each way.
        minimumHeight = circleRadius * 2
        minimumWidth = circleRadius * 2

        //let view store its state on config changes
        isSaveEnabled = true
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX: Int = (width / 2)
        val centerY: Int = (height / 2)
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), circleRadius.toFloat(), getFill())
        // The ring radius is circleRadius minus twice strokeWidth: radius 60 and stroke 15 give
        // 30, and the stroke centred on that path covers 22.5 to 37.5.
        canvas.drawCircle(
            centerX.toFloat(),
            centerY.toFloat(),
            (circleRadius - (strokeWidth * 2)).toFloat(),
            getStroke()
        )
        if (isChecked) {
            // The two segments share the point (cx - s, cy + 4s). With s = 15 the mark runs from
            // (cx - 60, cy) down to (cx - 15, cy + 60) and then up to (cx + 60, cy - 60), with
            // round caps.
            canvas.drawLine(
                centerX.toFloat() - strokeWidth * 4,
                centerY.toFloat(),
                centerX.toFloat() - strokeWidth,
                centerY.toFloat() + strokeWidth * 4,
                getStroke()
            )
            canvas.drawLine(
                centerX.toFloat() - strokeWidth,
                centerY.toFloat() + strokeWidth * 4,
                centerX.toFloat() + strokeWidth * 4,
                centerY.toFloat() - strokeWidth * 4,
                getStroke()
            )
        }
    }

    private fun getStroke(): Paint {
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeWidth = strokeWidth.toFloat()
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = strokeColor
        paint.style = Paint.Style.STROKE
        return paint
    }

    private fun getFill(): Paint {
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = fillColor
        paint.style = Paint.Style.FILL
        return paint
    }
}
