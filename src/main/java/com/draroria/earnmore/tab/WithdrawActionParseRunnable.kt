package com.draroria.earnmore.tab

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.dialog.LoadingDialog
import com.draroria.earnmore.dialog.WithdrawSuccessDialog
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.WithdrawInfoEntity
import com.draroria.earnmore.utils.parseEntity

/**
 * 结果解析
 */
internal class WithdrawActionParseRunnable(
    private val str: String,
    private val loading: LoadingDialog,
    private val fragment: WithdrawFragment,
    private val item: WithdrawInfoEntity.Item
) : Runnable {

    override fun run() {
        // Data is typed as Any because only code and msg are read from this reply. An empty or
        // unreadable body fails like a network error.
        val entity: BaseEntity<*> = parseEntity<Any>(
            str, GsonUtils.getType(BaseEntity::class.java, Any::class.java)
        )

        loading.dismiss()

        // Code 0 means success: the dialog shows the item's amount, or 0.0 when it has none, then
        // initData is called. A page left before the reply shows no dialog.
        when (entity.code) {
            0 -> {
                ToastUtils.showShort("提现成功")
                WithdrawSuccessDialog(fragment.context ?: return, item.amount ?: 0.0).show()
                fragment.initData()
            }
            else -> ToastUtils.showShort(entity.msg)
        }
    }
}
