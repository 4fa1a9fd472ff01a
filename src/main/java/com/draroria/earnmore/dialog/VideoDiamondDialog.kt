/*
 * Shows a dialog that offers diamonds for watching a rewarded video, with an optional countdown
 * before it disappears. setupView reports an open event, loads the images, fills the reward text
 * from box and wires the close and watch buttons. Only a non-null ad result closes the dialog and
 * reaches resultCallback. startTimer runs a background Timer whose ticks post label updates to the
 * main thread, and the overridden dismiss cancels that timer.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.BoxRewardEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.price
import java.util.Timer
import java.util.TimerTask

/**
 * millis is the elapsed time in milliseconds that the countdown starts from; when it is null no
 * timer runs and tv_timer keeps its layout text.
 */
class VideoDiamondDialog(context: Context, private val box: BoxRewardEntity? = null, private val scenario: String? = null, private val millis: Int? = null) : BaseDialog(context) {
    /**
     * Each 1000 ms tick adds 1000, and the label divides by 1000.
     */
    internal var currentMillis: Int = 0
    private var boxTimer: Timer? = null

    /**
     * Receives the ad info only after the dialog has been dismissed; a failed or skipped ad shows
     * a toast and leaves the dialog open.
     */
    var resultCallback: ((ATAdInfo?) -> Unit)? = null

    override fun addLayout(): Int {
        return R.layout.dialog_video_diamond
    }

    override fun setupView() {

        InitUtils.sendEvent("popup_baoxiang_open")

        loadNetworkImage(baseView.findViewById(R.id.iv_top_bg), Api.Image.dialog_top)
        loadNetworkImage(baseView.findViewById(R.id.iv_diamond_left), Api.Image.dialog_diamond_left)
        loadNetworkImage(baseView.findViewById(R.id.iv_diamond_right), Api.Image.dialog_diamond_right)
        loadNetworkImage(baseView.findViewById(R.id.iv_wechat_tag), Api.Image.dialog_wechat_green)
        loadNetworkImage(baseView.findViewById(R.id.iv_diamond), Api.Image.dialog_diamond_big)

        loadNetworkImage(baseView.findViewById(R.id.iv_btn_left_line), Api.Image.dialog_btn_left_line)
        loadNetworkImage(baseView.findViewById(R.id.iv_btn_right_line), Api.Image.dialog_btn_right_line)
        loadNetworkImage(baseView.findViewById(R.id.iv_btn_finger), Api.Image.dialog_finger)

        baseView.findViewById<TextView>(R.id.tv_bottom).paint.isUnderlineText = true

        val ivClose = baseView.findViewById<ImageView>(R.id.iv_top_close)
        loadNetworkImage(ivClose, Api.Image.dialog_close_white)
        ivClose.setOnClickListener {
            InitUtils.sendEvent("popup_baoxiang_close")
            dismiss()
        }

        baseView.findViewById<View>(R.id.cd_btn).setOnClickListener {
            InitUtils.sendEvent("popup_baoxiang_click")


            TDADUtils.openRewardVideoAd(scenario){
                if (it == null) {
                    ToastUtils.showShort("加载失败或者跳过，无法获取奖励")
                } else {
                    dismiss()
                    resultCallback?.invoke(it)
                }
            }

        }

        if (box != null) {
            baseView.findViewById<TextView>(R.id.tv_diamond_money).text = "+${price(box.diamond?.toDouble())}"
            // A null count counts as 0, giving 20; with count 25 the difference is -5, so opt gets
            // false, -5 and 0.
            baseView.findViewById<TextView>(R.id.tv_bottom).text = "仅剩余${opt(20 - (box.count ?: 0) >= 0, 20 - (box.count ?: 0), 0)}次机会"
        }

        startTimer()
    }


    private fun startTimer() {
        if (millis == null) return
        val tvTimer = baseView.findViewById<TextView>(R.id.tv_timer)
        currentMillis = millis

        // Cancelling an earlier Timer keeps a repeated call from running two tick loops on one
        // label.
        boxTimer?.cancel()
        boxTimer = Timer()
        boxTimer?.schedule(object : TimerTask() {
            override fun run() {
                currentMillis += 1000

                // The tick that passes 120000 still goes on to post one last update, which takes
                // the dismiss branch.
                if (currentMillis > 1000 * 120) {
                    boxTimer?.cancel()
                }

                // Each tick adds exactly 1000, so this holds only when millis is a multiple of
                // 1000. For millis 30000, the first tick (delay 0) gives 31000, so s is 31,
                // waitSeconds is 89 and the label reads 01:29后消失.
                if (currentMillis % 1000 == 0) {
                    // Views are touched only on the main thread, and currentMillis is read when
                    // the post runs rather than when it was queued.
                    Handler(Looper.getMainLooper()).post {

                        val s = currentMillis / 1000

                        // counts down what is left of a 120 s window
                        if (s <= 120) {
                            val waitSeconds = 120 - s
                            tvTimer.text = String.format("%02d:%02d后消失", waitSeconds / 60, waitSeconds % 60)
                        } else {
                            dismiss()
                            tvTimer.text = "00:00后消失"
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * The close button, a successful ad and the timeout all come through here, so each of them
     * stops further ticks.
     */
    override fun dismiss() {
        super.dismiss()
        boxTimer?.cancel()
    }

}
