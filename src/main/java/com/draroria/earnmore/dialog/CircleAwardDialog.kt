/*
 * Shows a reward popup for a HomeCircleEntity, fills in its amounts and images, and turns each
 * button tap into one resultCallback answer. Every handler dismisses first. It then either opens a
 * rewarded video through TDADUtils for scenario, or answers at once. A non-null ad result gives
 * (true, info), while a null result shows a toast and gives (false, null). The caller must assign
 * resultCallback after construction and before the user taps.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.HomeCircleEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.price

/**
 * redBag may be null; then the amount texts and the bottom link keep whatever the layout holds.
 * watchVideo decides whether the partial-reward paths still play a video.
 */
class CircleAwardDialog(context: Context, private val redBag: HomeCircleEntity?, private val scenario: String? = null, private val title: String = "转圈奖励", private var watchVideo: Boolean = false) : BaseDialog(context) {
    override fun setupView() {
        // Logs the open event each time setupView runs.
        InitUtils.sendEvent("popup_zhuanquanquan_open")
        baseView.findViewById<TextView>(R.id.tv_reward_name).text = title
        loadNetworkImage(baseView.findViewById(R.id.iv_top_bg), Api.Image.dialog_top)
        loadNetworkImage(baseView.findViewById(R.id.iv_diamond_left), Api.Image.dialog_diamond_left)
        loadNetworkImage(baseView.findViewById(R.id.iv_diamond_right), Api.Image.dialog_diamond_right)
        loadNetworkImage(baseView.findViewById(R.id.iv_red_bag), Api.Image.dialog_red_bag)
        loadNetworkImage(baseView.findViewById(R.id.iv_diamond), Api.Image.dialog_diamond_big)
        loadNetworkImage(baseView.findViewById(R.id.iv_btn_left_line), Api.Image.dialog_btn_left_line)
        loadNetworkImage(baseView.findViewById(R.id.iv_btn_right_line), Api.Image.dialog_btn_right_line)
        loadNetworkImage(baseView.findViewById(R.id.iv_btn_finger), Api.Image.dialog_finger)

        //隐藏关闭按钮
        val closeBtn = baseView.findViewById<ImageView>(R.id.iv_top_close)
        loadNetworkImage(closeBtn, Api.Image.dialog_close_white)
        // The close button gets an image and a listener but is set GONE, so it cannot be tapped
        // unless something makes it visible again.
        closeBtn.visibility = View.GONE

        closeBtn.setOnClickListener {
            dismiss()
            // With no redBag the close handler only dismisses and never calls back.
            if (redBag != null) {
                if (watchVideo) {
                    // Example: with watchVideo true, an ad result of info gives (true, info), and
                    // a null result gives a toast and (false, null).
                    TDADUtils.openRewardVideoAd(scenario) { result ->
                        if (result == null) {
                            ToastUtils.showShort("加载失败或者跳过，无法获取全部奖励")
                            resultCallback?.invoke(false, null)
                        } else {
                            resultCallback?.invoke(true, result)
                        }
                    }
                } else {
                    resultCallback?.invoke(false, null)
                }
            }
        }

        //查看视频
        baseView.findViewById<View>(R.id.cd_btn).setOnClickListener {
            InitUtils.sendEvent("popup_zhuanquanquan_click")
            // Dismisses before the ad opens, so the dialog is gone whether or not the video plays.
            // This button plays a video regardless of watchVideo or redBag.
            dismiss()
            TDADUtils.openRewardVideoAd(scenario) { result ->
                if (result == null) {
                    ToastUtils.showShort("加载失败或者跳过，无法获取全部奖励")
                    resultCallback?.invoke(false, null)
                } else {
                    resultCallback?.invoke(true, result)
                }
            }
        }

        if (redBag != null) {
            //设置只领金额
            val tvBottom = baseView.findViewById<TextView>(R.id.tv_bottom)
            tvBottom.paint.isUnderlineText = true
            // The label shows redBag.portionRed through price(), and the underline makes it read
            // as a link.
            tvBottom.text = "只领${redBag.portionRed.price()}红包"
            tvBottom.setOnClickListener {
                InitUtils.sendEvent("popup_zhuanquanquan_close")
                dismiss()
                // Example: with watchVideo false, a tap gives (false, null) with no ad. With it
                // true, the tap runs the same video flow as the main button.
                if (watchVideo) {
                    TDADUtils.openRewardVideoAd(scenario) { result ->
                        if (result == null) {
                            ToastUtils.showShort("加载失败或者跳过，无法获取全部奖励")
                            resultCallback?.invoke(false, null)
                        } else {
                            resultCallback?.invoke(true, result)
                        }
                    }
                } else {
                    resultCallback?.invoke(false, null)
                }
            }
            //设置金额
            baseView.findViewById<TextView>(R.id.tv_red_bag_money).text = "+${redBag.allRed.price()}"
            baseView.findViewById<TextView>(R.id.tv_diamond_money).text = "+${redBag.allDiamond.price()}"
        }
    }

    /**
     * Read only when a button is tapped; if it is still null, taps just dismiss. The Boolean says
     * whether the video returned a result, and ATAdInfo is that result or null.
     */
    var resultCallback: ((Boolean, ATAdInfo?) -> Unit)? = null

    override fun addLayout(): Int {
        return R.layout.dialog_circle_award
    }
}
