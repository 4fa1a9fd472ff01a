package com.draroria.earnmore.barrage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import kotlin.random.Random

/**
 * Barrage: after a random gap between the min and max interval, the next item of the data crosses
 * the view from right to left in animationTime, each on the next of displayLines lines. The data
 * is read live, and starts over at its end.
 */
class BarrageView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var data: List<Any?> = emptyList()
    private var itemFactory: ((Context, Any?, Int) -> View)? = null
    private var displayLines = 1
    private var minIntervalTime = 3000L
    private var maxIntervalTime = 3000L
    private var animationTime = 6000L
    private var position = 0
    private val showNext = Runnable { showNext() }

    fun setData(data: List<Any?>, itemFactory: (Context, Any?, Int) -> View) {
        this.data = data
        this.itemFactory = itemFactory
    }

    fun setDisplayLines(lines: Int) {
        displayLines = lines
    }

    fun setMinIntervalTime(time: Long) {
        minIntervalTime = time
    }

    fun setMaxIntervalTime(time: Long) {
        maxIntervalTime = time
    }

    fun setAnimationTime(time: Long) {
        animationTime = time
    }

    /**
     * Schedules the next item; calling it again only reschedules, so items never come faster.
     */
    fun start() {
        removeCallbacks(showNext)
        postDelayed(showNext, minIntervalTime + Random.nextLong(maxIntervalTime - minIntervalTime + 1))
    }

    private fun showNext() {
        val factory = itemFactory
        if (data.isNotEmpty() && factory != null) {
            val index = position % data.size
            val item = factory(context, data[index], index)
            item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.topMargin = position % displayLines * (height / displayLines)
            addView(item, params)
            item.translationX = width.toFloat()
            item.animate()
                .translationX(-item.measuredWidth.toFloat())
                .setDuration(animationTime)
                .setInterpolator(LinearInterpolator())
                .withEndAction { removeView(item) }
            position++
        }
        start()
    }

    /**
     * Stops sending items; those under way finish their crossing.
     */
    fun onPause() {
        removeCallbacks(showNext)
    }

    /**
     * Starts again unless the barrage is switched off (hidden).
     */
    fun onResume() {
        if (visibility == View.VISIBLE) start()
    }

    fun onDestroy() {
        removeCallbacks(showNext)
        for (i in 0 until childCount) getChildAt(i).animate().cancel()
        removeAllViews()
    }
}
