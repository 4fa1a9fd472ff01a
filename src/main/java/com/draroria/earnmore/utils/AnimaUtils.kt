/*
 * Plays reward animations over the top activity: a bounce on a view, and icons that fly along a
 * quadratic Bézier curve from one view to another. start inflates a full-screen award layer and,
 * 200 ms later, calls startPoint for the red amount and for the diamond amount. Each flight ends
 * by bouncing the matching top view with startScale, then removing the layer after 300 ms more and
 * running the caller's callback. startPoint builds its own full-screen overlay, runs staggered
 * animators driven by BezierEvaluator, and removes that overlay when the last icon lands.
 */
package com.draroria.earnmore.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.draroria.earnmore.R

import me.jessyan.autosize.utils.AutoSizeUtils

class AnimaUtils {

    companion object {

        fun startScale(view: View, complete: (() -> Unit)? = null) {
            val animator = ValueAnimator()
            // Added to a scale of 1, these keyframes give 1 → 1.4 → 0.8 → 1 across the 300 ms.
            animator.setFloatValues(0F, 0.4F, -0.2F, 0F)
            animator.duration = 300
            animator.cancel()
            animator.removeAllUpdateListeners()
            animator.setTarget(null)
            animator.addUpdateListener {
                view.scaleX = 1 + it.animatedValue as Float
                // Y copies the X just set, so the bounce stays uniform.
                view.scaleY = view.scaleX
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Runs once the bounce has finished, on the same animator's end event.
                    complete?.invoke()
                }
            })
            animator.start()
        }

        fun start(
            redNum: Double? = null, redView: View? = null, topRedView: View? = null,
            diamondNum: Double? = null, diamondView: View? = null, topDiamondView: View? = null,
            complete: (() -> Unit)? = null
        ) {
            // The layer is attached to whichever activity is on top when this runs, on top of its
            // existing content.
            val activity = ActivityUtils.getTopActivity()
            val aDialogView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_total_award, null) as ViewGroup
            // An empty click listener makes the full-screen layer consume taps, so views beneath
            // it cannot be pressed while it is shown.
            aDialogView.setOnClickListener { }
            activity.addContentView(
                aDialogView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            aDialogView.findViewById<ImageView>(R.id.iv_red_bag).loadNetworkImage(Api.Image.dialog_red_bag)
            aDialogView.findViewById<ImageView>(R.id.iv_diamond).loadNetworkImage(
                Api.Image.dialog_diamond_big
            )
            aDialogView.findViewById<TextView>(R.id.tv_red_bag_money).text = "+${redNum.price()}"
            aDialogView.findViewById<TextView>(R.id.tv_diamond_money).text = "+${diamondNum.price()}"
            // An amount of null or exactly 0.0 hides its whole row; the "+" text above is still
            // set either way.
            aDialogView.findViewById<View>(R.id.ll_red_area).visibility =
                if (redNum == null || redNum == 0.0) View.GONE else View.VISIBLE
            aDialogView.findViewById<View>(R.id.ll_diamond_area).visibility =
                if (diamondNum == null || diamondNum == 0.0) View.GONE else View.VISIBLE
            // The 200 ms delay lets the new layer be laid out before icon positions are read.
            Handler(Looper.getMainLooper()).postDelayed({
                // Red
                if (redView != null) {
                    startPoint(
                        aDialogView.findViewById(R.id.iv_red_bag), redView, true
                    ) {
                        startScale(topRedView!!)
                        // This path closes the layer and calls complete whenever a red flight
                        // exists, so with both amounts the caller is notified once, from here.
                        Handler(Looper.getMainLooper()).postDelayed({
                            aDialogView.removeAllViews()
                            (aDialogView.parent as ViewGroup).removeView(aDialogView)
                            complete?.invoke()
                        }, 300)
                    }
                }
                // Diamond
                if (diamondView != null) {
                    startPoint(
                        aDialogView.findViewById(R.id.iv_diamond), diamondView, true,
                        isRed = false
                    ) {
                        startScale(topDiamondView!!)
                        // The diamond flight only closes the layer when there is no red flight, so
                        // the layer is never removed twice.
                        if (redView == null) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                aDialogView.removeAllViews()
                                (aDialogView.parent as ViewGroup).removeView(aDialogView)
                                complete?.invoke()
                            }, 300)
                        }
                    }
                }
            }, 200)
        }

        fun startPoint(
            startView: View, endView: View, more: Boolean = false, isRed: Boolean = true,
            complete: (() -> Unit)? = null
        ) {
            val startLocation = IntArray(2)
            // Both positions are window coordinates and are later used directly as the flying
            // icon's margins.
            startView.getLocationInWindow(startLocation)
            val endLocation = IntArray(2)
            endView.getLocationInWindow(endLocation)

            val start = Point(startLocation[0], startLocation[1])
            val end = Point(endLocation[0], endLocation[1])

            val activity = ActivityUtils.getTopActivity()
            val context: Context = activity
            val viewGroup = RelativeLayout(context)
            // Like the award layer, this overlay swallows taps until the flight ends.
            viewGroup.setOnClickListener { }
            activity.addContentView(
                viewGroup,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // The curve bows toward a point 100 dp right of and 100 dp above the start, since
            // window y grows downward.
            val controlPoint = Point(
                start.x + AutoSizeUtils.dp2px(context, 100F),
                start.y - (AutoSizeUtils.dp2px(context, 100F))
            )

            // more decides how many icons fly.
            val count = more.opt(5, 1)
            for (i in 0 until count) {
                // Icon i starts 100 ms × i after the first, so a group of icons trails one after
                // another along the same path.
                Handler(Looper.getMainLooper()).postDelayed({
                    val evaluator = BezierEvaluator(controlPoint)
                    // 添加动画
                    val imageView = ImageView(activity)
                    if (isRed) {
                        imageView.loadNetworkImage(Api.Image.homeRedBag)
                    } else {
                        imageView.loadNetworkImage(Api.Image.homeDiamond)
                    }
                    viewGroup.addView(imageView)
                    val paramsAnim = ValueAnimator.ofObject(evaluator, start, end)
                    paramsAnim.addUpdateListener { animation ->
                        val lp = imageView.layoutParams as RelativeLayout.LayoutParams
                        val point = animation.animatedValue as Point
                        lp.leftMargin = point.x
                        lp.topMargin = point.y

                        // Size is reapplied on every frame together with the margins.
                        lp.width = AutoSizeUtils.dp2px(context, 36F)
                        lp.height = lp.width
                        imageView.layoutParams = lp
                    }
                    paramsAnim.duration = 1500
                    // Only the last-started icon tears down the overlay; all icons share one
                    // duration, so it also lands last.
                    if (i == count - 1) {
                        paramsAnim.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                viewGroup.removeAllViews()
                                (viewGroup.parent as ViewGroup).removeView(viewGroup)
                                complete?.invoke()
                            }
                        })
                    }
                    paramsAnim.interpolator = AccelerateDecelerateInterpolator()
                    paramsAnim.start()
                }, 100L * i)
            }
        }
    }

    /**
     * Interpolates Points on the quadratic Bézier curve that runs from the start value to the end
     * value and bends toward a fixed control point.
     */
    class BezierEvaluator(private val controlPoint: Point) : TypeEvaluator<Point> {

        /**
         * Computes (1−t)²·P0 + 2t(1−t)·C + t²·P1 per axis; e.g. t = 0.5, start (0,0), control
         * (100,−100) and end (200,400) give (100,50).
         */
        override fun evaluate(t: Float, startValue: Point, endValue: Point): Point {
            var x = (1 - t) * (1 - t) * startValue.x
            x += 2 * t * (1 - t) * controlPoint.x
            x += t * t * endValue.x
            var y = (1 - t) * (1 - t) * startValue.y
            y += 2 * t * (1 - t) * controlPoint.y
            y += t * t * endValue.y
            // toInt truncates the float result toward zero.
            return Point(x.toInt(), y.toInt())
        }
    }
}
