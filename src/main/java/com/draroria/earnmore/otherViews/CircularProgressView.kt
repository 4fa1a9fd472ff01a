/*
 * Draws a progress ring: a full track circle and, over it, a round-capped arc that starts at the
 * top and sweeps progress percent of 360 degrees. setProgress either sets the value and redraws at
 * once or animates to it, redrawing on each frame.
 */
package com.draroria.earnmore.otherViews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100.
 */
class CircularProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Stroke width of 5 dp in pixels, shared by both paints and used to inset the oval.
     */
    private val stroke = 5 * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.parseColor("#66FFFFFF")
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#FFB636")
    }
    private val oval = RectF()
    private var animator: ValueAnimator? = null

    var progress = 0
        private set

    /**
     * With animate, the ring moves to the new value over 200 ms instead of jumping.
     */
    fun setProgress(value: Int, animate: Boolean) {
        // A running animation is cancelled first so its later frames can't overwrite the new
        // value.
        animator?.cancel()
        // Out-of-range values are clamped: 150 becomes 100, -5 becomes 0.
        val target = value.coerceIn(0, 100)
        if (!animate) {
            progress = target
            invalidate()
            return
        }
        animator = ValueAnimator.ofInt(progress, target).apply {
            duration = 200
            addUpdateListener {
                progress = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Inset by half the stroke, because a stroke is centred on its path and would otherwise be
        // cut at the edges.
        oval.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // -90 degrees is the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees, ending at the
        // right side.
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, progressPaint)
    }
}
