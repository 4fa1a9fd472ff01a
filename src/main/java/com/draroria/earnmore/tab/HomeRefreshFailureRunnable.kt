package com.draroria.earnmore.tab

import android.app.Dialog
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.entity.BaseEntity

class HomeRefreshFailureRunnable(private val dialog: Dialog, private val fragment: HomeFragment) : Runnable {
    /**
     * When an object implementing interface `Runnable` is used
     * to create a thread, starting the thread causes the object's
     * `run` method to be called in that separately executing
     * thread.
     *
     *
     * The general contract of the method `run` is that it may
     * take any action whatsoever.
     *
     * @see java.lang.Thread.run
     */
    override fun run() {
        // The entity is built here with code -1, so the else branch runs and toasts the fixed
        // text. The dialog stays open.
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
