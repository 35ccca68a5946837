/*
 * Draws a 270-degree arc whose start angle advances 10 degrees on every draw, so a full turn takes
 * 36 frames; new frames are requested only while the view is shown.
 */
package com.valmelor.global.gamesdk.internal.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 加载动效: an arc that turns while the view is shown.
 */
class ProgressWheel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#F8918A")
    }
    private val bounds = RectF()
    private var startAngle = 0f

    fun setBarColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is a tenth of the shorter side and the arc is inset by the same amount; a
        // 200x100 view gets a 10-pixel stroke and bounds from (10,10) to (190,90).
        paint.strokeWidth = minOf(width, height) / 10f
        val inset = paint.strokeWidth
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(bounds, startAngle, 270f, false, paint)
        // One step per frame; the next frame comes only while the wheel is shown.
        startAngle = (startAngle + 10f) % 360f
        if (isShown) {
            postInvalidateOnAnimation()
        }
    }
}
