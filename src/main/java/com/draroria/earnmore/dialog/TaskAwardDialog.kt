/*
 * Shows a reward popup for either a daily task or a sign-in entry, depending on which constructor
 * built it, and reports the user's choice through allCallback. setupView fills the amounts from
 * whichever entity is non-null and logs task or sign events to match. The main button plays a
 * rewarded video for the full reward. The underlined bottom text takes only the partial reward,
 * with a video first when needWatchVideo is set. The close icon only dismisses and logs.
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
import com.draroria.earnmore.entity.SignEntity
import com.draroria.earnmore.entity.TaskEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.price

class TaskAwardDialog : BaseDialog {

    /**
     * Each constructor sets only one of sign and task, so the other stays null. If the one passed
     * in is null, no amounts are filled and no open event is logged.
     */
    private var sign: SignEntity.ClockIn? = null

    private var task: TaskEntity.DayTask? = null

    private val scenario: String?

    private val title: String

    /**
     * Read when the bottom text is tapped, so it must be set before the user taps it.
     */
    var needWatchVideo = false

    /**
     * The Boolean is true only when a rewarded video returned ad info. It is false for a failed or
     * skipped video and for the no-video partial path, and ad info is null in both cases.
     */
    var allCallback: ((Boolean, ATAdInfo?) -> Unit)? = null

    override fun addLayout(): Int {
        return R.layout.dialog_task_award
    }

    constructor(context: Context, task: TaskEntity.DayTask?, scenario: String? = null, title: String = "任务奖励") : super(context) {
        this.task = task
        this.scenario = scenario
        this.title = title
    }

    constructor(context: Context, sign: SignEntity.ClockIn?, scenario: String? = null, title: String = "打卡奖励") : super(context) {
        this.sign = sign
        this.scenario = scenario
        this.title = title
    }

    override fun setupView() {
        baseView.findViewById<TextView>(R.id.tv_reward_name).text = title

        baseView.findViewById<ImageView>(R.id.iv_top_bg).loadNetworkImage(Api.Image.dialog_top)
        baseView.findViewById<ImageView>(R.id.iv_diamond_left).loadNetworkImage(Api.Image.dialog_diamond_left)
        baseView.findViewById<ImageView>(R.id.iv_diamond_right).loadNetworkImage(Api.Image.dialog_diamond_right)
        baseView.findViewById<ImageView>(R.id.iv_red_bag).loadNetworkImage(Api.Image.dialog_red_bag)
        baseView.findViewById<ImageView>(R.id.iv_diamond).loadNetworkImage(Api.Image.dialog_diamond_big)
        baseView.findViewById<ImageView>(R.id.iv_btn_left_line).loadNetworkImage(Api.Image.dialog_btn_left_line)
        baseView.findViewById<ImageView>(R.id.iv_btn_right_line).loadNetworkImage(Api.Image.dialog_btn_right_line)
        baseView.findViewById<ImageView>(R.id.iv_btn_finger).loadNetworkImage(Api.Image.dialog_finger)
        baseView.findViewById<ImageView>(R.id.iv_top_close).also {
            it.loadNetworkImage(Api.Image.dialog_close_white)
            // Dismisses without invoking allCallback, so the owner receives no result on close.
            it.setOnClickListener {
                dismiss()
                if (task!=null) {
                    InitUtils.sendEvent("popup_renwu_close")
                }
                if (sign!=null) {
                    InitUtils.sendEvent("popup_daka_close")
                }
            }
        }

        baseView.findViewById<View>(R.id.cd_btn).setOnClickListener {
            if (task!=null) {
                InitUtils.sendEvent("popup_renwu_click")
            }
            if (sign!=null) {
                InitUtils.sendEvent("popup_daka_click")
            }
            // The dialog is dismissed only once the video result arrives. allCallback then
            // receives (true, info), or (false, null) with a toast when the result is null.
            TDADUtils.openRewardVideoAd(scenario) {
                dismiss()
                if (it == null) {
                    ToastUtils.showShort("加载失败或者跳过，无法获取全部奖励")
                    allCallback?.invoke(false,null)
                }else{
                    allCallback?.invoke(true,it)
                }
            }
        }

        // Example: in a task-built dialog sign is null, so only this block runs. It logs
        // popup_renwu_open, shows allReward as the red bag amount, and shows portionReward in the
        // bottom link.
        task?.let { task ->
            InitUtils.sendEvent("popup_renwu_open")
            baseView.findViewById<TextView>(R.id.tv_red_bag_money).text = price(task.allReward)
            baseView.findViewById<TextView>(R.id.tv_bottom).apply {
                paint.isUnderlineText = true
                text = "只领${price(task.portionReward)}红包"
                setOnClickListener {
                    InitUtils.sendEvent("popup_renwu_close")
                    // Dismisses before any video plays, unlike the main button, which waits for
                    // the result.
                    dismiss()
                    if (needWatchVideo) {
                        TDADUtils.openRewardVideoAd(scenario) {
                            if (it == null) {
                                ToastUtils.showShort("加载失败或者跳过，无法获取奖励")
                                allCallback?.invoke(false,null)
                            }else{
                                allCallback?.invoke(true,it)
                            }
                        }
                    }else {
                        // Without a video, the partial reward is reported as (false, null), the
                        // same value a failed video gives.
                        allCallback?.invoke(false,null)
                    }
                }
            }
            baseView.findViewById<TextView>(R.id.tv_diamond_money).text = "+${price(task.diamond)}"
        }

        // Mirrors the task block using sign fields and daka events. Here dismiss runs before the
        // close event is logged.
        sign?.let { sign ->
            InitUtils.sendEvent("popup_daka_open")
            baseView.findViewById<TextView>(R.id.tv_red_bag_money).text = price(sign.allReward)
            baseView.findViewById<TextView>(R.id.tv_bottom).apply {
                paint.isUnderlineText = true
                text = "只领${price(sign.portionReward)}红包"
                setOnClickListener {
                    dismiss()
                    InitUtils.sendEvent("popup_daka_close")
                    if (needWatchVideo) {
                        TDADUtils.openRewardVideoAd(scenario) {
                            if (it == null) {
                                ToastUtils.showShort("加载失败或者跳过，无法获取奖励")
                                allCallback?.invoke(false,null)
                            }else{
                                allCallback?.invoke(true,it)
                            }
                        }
                    }else {
                        allCallback?.invoke(false,null)
                    }
                }
            }
            baseView.findViewById<TextView>(R.id.tv_diamond_money).text = "+${price(sign.diamond)}"
        }

    }

}
