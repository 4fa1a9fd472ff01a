/*
 * Reports a failed withdraw submission: it builds a fixed network-error result and closes the
 * loading dialog. It then toasts the result's message, or on code 0 shows the success dialog and
 * reloads the data.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.dialog.LoadingDialog
import com.draroria.earnmore.dialog.WithdrawSuccessDialog
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.WithdrawInfoEntity

/**
 * 失败回调
 */
internal class WithdrawActionFailureRunnable(
    private val loading: LoadingDialog,
    private val fragment: WithdrawFragment,
    private val item: WithdrawInfoEntity.Item
) : Runnable {

    override fun run() {
        val entity: BaseEntity<*> = BaseEntity<Any?>(-1, null, "网络请求错误", false)

        // Dismissed before any toast or dialog, so the spinner closes on every outcome.
        loading.dismiss()

        when (entity.code) {
            0 -> {
                ToastUtils.showShort("提现成功")
                // requireContext throws IllegalStateException if the fragment is detached when
                // this runs.
                WithdrawSuccessDialog(fragment.requireContext(), item.amount ?: 0.0).show()
                fragment.initData()
            }
            else -> ToastUtils.showShort(entity.msg)
        }
    }
}
