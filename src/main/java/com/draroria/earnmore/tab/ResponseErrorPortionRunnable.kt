/*
 * Turns an OkHttp Response into a partial-reward failure. run wraps the response's reason phrase
 * in a code -1 entity, so the check sends it to a short toast instead of the fragment animation.
 */
package com.draroria.earnmore.tab

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.utils.AnimaUtils
import okhttp3.Response

class ResponseErrorPortionRunnable(
    private val response: Response,
    private val fragment: TaskFragment
): Runnable {
    override fun run() {
        // Only the reason phrase is read, never the body, and an empty phrase is replaced by the
        // default error text.
        val resultBean: BaseEntity<RewardResultEntity> = BaseEntity<RewardResultEntity>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
        if (null != resultBean.code && 0 == resultBean.code) {
            val onFinished = RequestForRewardAltInitAction(fragment)   //碎片完成动画
            // 钻石相关参数使用默认值
            AnimaUtils.start(
                resultBean.data?.portionReward,
                fragment.baseView.findViewById<View>(R.id.iv_red_bg),
                fragment.baseView.findViewById<View>(R.id.rl_red)
            ) {
                onFinished()
            }
        } else {
            ToastUtils.showShort(resultBean.msg)
        }
    }
}
