/*
 * Wraps a non-successful HTTP response in a code -1 entity, using the reason phrase or a fixed
 * fallback. Branching on its code toasts that text; only code 0 would dismiss the dialog and call
 * initData.
 */
package com.draroria.earnmore.tab

import android.app.Dialog
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.entity.BaseEntity
import okhttp3.Response

class HomeRefreshResponseFailureRunnable(private val response: Response,private val dialog: Dialog, private val fragment: HomeFragment) : Runnable {
    override fun run() {
        val entity = BaseEntity<Any>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
        when (entity.code) {
            0 -> {
                dialog.dismiss()
                fragment.initData()
            }
            else -> ToastUtils.showShort(entity.msg)
        }
    }
}
