/*
 * Shows a confirmation after a withdrawal, with money formatted by price over images loaded from
 * Api.Image.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.TabUtils

/**
 * money is fixed at construction and written to tv_money once in setupView.
 */
class WithdrawSuccessDialog(context: Context, private val money: Double) : BaseDialog(context) {

    override fun addLayout(): Int {
        return R.layout.dialog_withdraw_success
    }

    override fun setupView() {

        loadNetworkImage(baseView.findViewById(R.id.iv_bg), Api.Image.dialog_withdraw_bg)
        loadNetworkImage(baseView.findViewById(R.id.iv_wechat), Api.Image.dialog_withdraw_tag)
        loadNetworkImage(baseView.findViewById(R.id.iv_close), Api.Image.dialog_close_circle)

        baseView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        baseView.findViewById<TextView>(R.id.tv_money).text = price(money)

        // The action button closes the dialog and then switches to tab index 0 through TabUtils,
        // while the close icon only dismisses.
        baseView.findViewById<View>(R.id.cd_btn).setOnClickListener {
            dismiss()
            TabUtils.showIndex(0)
        }
    }

}
