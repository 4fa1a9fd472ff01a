/*
 * Shows a new-user reward popup with artwork loaded from network images, and reports the outcome
 * through callback. Opening logs an event, and each tap logs its own event. The main button plays
 * a rewarded video before reporting. The dialog never dismisses itself, so whoever sets callback
 * decides when it closes.
 */
package com.draroria.earnmore.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.anythink.core.api.ATAdInfo
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.loadNetworkImage

class PersonNewDialog(context: Context): BaseDialog(context) {

    /**
     * Receives the dialog and the ad info. Null means the close icon was tapped, and non-null
     * means a rewarded video returned a result. If callback is unset, taps only log events.
     */
    var callback: ((Dialog, ATAdInfo?) -> Unit)? = null

    override fun addLayout(): Int {
        return R.layout.dialog_person_new
    }

    override fun setupView() {
        InitUtils.sendEvent("popup_new_open")
        baseView.findViewById<ImageView>(R.id.iv_top_bg).loadNetworkImage(Api.Image.dialog_new_top_bg)
        baseView.findViewById<ImageView>(R.id.iv_bg).loadNetworkImage(Api.Image.dialog_new_bg)
        baseView.findViewById<ImageView>(R.id.iv_left).loadNetworkImage(Api.Image.dialog_new_left_line)
        baseView.findViewById<ImageView>(R.id.iv_right).loadNetworkImage(Api.Image.dialog_new_right_line)
        baseView.findViewById<ImageView>(R.id.iv_top_close).apply {
            loadNetworkImage(Api.Image.dialog_close_white)
            setOnClickListener {
                InitUtils.sendEvent("popup_new_close")
                callback?.invoke(this@PersonNewDialog,null)
            }
        }
        baseView.findViewById<View>(R.id.cd_btn).setOnClickListener {
            InitUtils.sendEvent("popup_new_click")
            // The scene is read from the user's ad config. If adConfig or scene is null, null is
            // passed as the scenario.
            TDADUtils.openRewardVideoAd(MyUser.adConfig?.scene?.hbbq) {
                // A null result means the video failed to load or was skipped. A toast says no
                // reward can be granted, and the dialog stays open so the user can try again.
                if (it == null) {
                    ToastUtils.showShort("加载失败或者跳过，无法获取奖励")
                }else{
                    callback?.invoke(this,it)
                }
            }
        }

    }

}
