package com.draroria.earnmore.tab

import android.app.Dialog
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.parseEntity

/**
 * Parses the refresh response as BaseEntity<Any>; its data is never used. Code 0 records the flag,
 * dismisses the dialog and reloads the fragment. Any other code toasts the server's msg and leaves
 * the dialog showing.
 */
class HomeRefreshResponseRunnable(private val str: String, private val dialog: Dialog, private val fragment: HomeFragment) : Runnable {
    override fun run() {
        val entity: BaseEntity<Any> = parseEntity<Any>(str, GsonUtils.getType(BaseEntity::class.java, Any::class.java))
        when (entity.code) {
            0 -> {
                // Received: the new-user dialog stays away on later starts.
                Api.SP.setReciveNewRed(true)
                // The dialog is dismissed before initData so the reload does not run behind a
                // dialog that is still open.
                dialog.dismiss()
                fragment.initData()
            }
            else -> ToastUtils.showShort(entity.msg)
        }
    }
}
