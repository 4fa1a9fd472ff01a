/*
 * Reports a withdraw submission that got a non-200 reply. The HTTP reason phrase, or the fixed
 * network-error text when it is empty, becomes the result message. The loading dialog closes and
 * that message is toasted; code 0 instead shows the success dialog with the item's amount and
 * reloads data.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.dialog.LoadingDialog
import com.draroria.earnmore.dialog.WithdrawSuccessDialog
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.WithdrawInfoEntity

import okhttp3.Response

/**
 * 失败回调
 */
internal class WithdrawActionResponseErrorRunnable(
    private val response: Response,
    private val loading: LoadingDialog,
    private val fragment: WithdrawFragment,
    private val item: WithdrawInfoEntity.Item
) : Runnable {

    override fun run() {
        // Only the status line's message is read, so the body closed earlier by
        // WithdrawActionCallback is not needed here.
        val entity: BaseEntity<*> = BaseEntity<Any?>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)

        loading.dismiss()

        when (entity.code) {
            0 -> {
                ToastUtils.showShort("提现成功")
                // The amount falls back to 0.0 when the item has none; requireContext needs the
                // fragment still attached.
                WithdrawSuccessDialog(fragment.requireContext(), item.amount ?: 0.0).show()
                fragment.initData()
            }
            else -> ToastUtils.showShort(entity.msg)
        }
    }
}
