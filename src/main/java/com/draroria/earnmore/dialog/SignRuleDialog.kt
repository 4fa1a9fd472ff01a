/*
 * Shows a sign-in rules popup whose only behaviour is a close icon, loaded from a network image,
 * that dismisses it.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.widget.ImageView
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.loadNetworkImage

class SignRuleDialog(context: Context): BaseDialog(context) {

    override fun addLayout(): Int {
        return R.layout.dialog_sign_rule
    }

    override fun setupView() {
        baseView.findViewById<ImageView>(R.id.iv_close).apply {
            loadNetworkImage(Api.Image.dialog_close_circle)
            // No event is logged and there is no callback, so closing has no effect beyond
            // dismissal.
            setOnClickListener {
                dismiss()
            }
        }
    }

}
