/*
 * Builds a code -1 entity with a fixed message and branches on its code. The else branch toasts
 * the message and leaves the dialog open. Only code 0 would dismiss the dialog and reload the
 * fragment.
 */
package com.draroria.earnmore.tab

import android.app.Dialog
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.entity.BaseEntity

class HomeRefreshFailureRunnable(private val dialog: Dialog, private val fragment: HomeFragment) : Runnable {
    override fun run() {
        val entity = BaseEntity<Any>(-1, null, "网络请求错误", false)
        when (entity.code) {
            0 -> {
                dialog.dismiss()
                fragment.initData()
            }
            else -> ToastUtils.showShort(entity.msg)
        }
    }
}
