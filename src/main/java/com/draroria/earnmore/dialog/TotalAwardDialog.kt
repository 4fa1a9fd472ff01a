/*
 * Shows the red-bag and diamond reward amounts with network images. After 200 ms it flies each
 * icon to its target view and then scales the matching top view. When a scale finishes, the dialog
 * dismisses and fires resultCallback, then clears it.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.utils.AnimaUtils
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.price

/**
 * A non-null redView or diamondView chooses which animation runs, and each one that is given needs
 * its top view non-null because of the `!!` in setupView.
 */
class TotalAwardDialog(context: Context, private val redNum: Double?, private val redView: View?, private val topRedView: View?, private val diamondNum: Double? = null, private val diamondView: View? = null, private val topDiamondView: View?) : BaseDialog(context) {
    /**
     * Runs after the first scale animation finishes, then is cleared.
     */
    var resultCallback: (() -> Unit)? = null

    override fun setupView() {
        baseView.findViewById<ImageView>(R.id.iv_red_bag).loadNetworkImage(Api.Image.dialog_red_bag)
        baseView.findViewById<ImageView>(R.id.iv_diamond).loadNetworkImage(Api.Image.dialog_diamond_big)
        baseView.findViewById<TextView>(R.id.tv_red_bag_money).text = "+${redNum.price()}"
        baseView.findViewById<TextView>(R.id.tv_diamond_money).text = "+${diamondNum.price()}"

        // The animations start 200 ms after setup, not immediately.
        Handler(Looper.getMainLooper()).postDelayed({
            redView?.let {
                AnimaUtils.startPoint(baseView.findViewById<ImageView>(R.id.iv_red_bag), it, true) {
                    AnimaUtils.startScale(topRedView!!) {
                        dismiss()
                        resultCallback?.invoke()
                        // Clearing the callback means that when both animations run, only the
                        // first to finish invokes it, although both call dismiss().
                        resultCallback = null
                    }
                }
            }
            diamondView?.let {
                AnimaUtils.startPoint(baseView.findViewById<ImageView>(R.id.iv_diamond), it, true) {
                    AnimaUtils.startScale(topDiamondView!!) {
                        dismiss()
                        resultCallback?.invoke()
                        resultCallback = null
                    }
                }
            }
        }, 200)
    }

    /**
     * The layout must provide both image views and both money text views.
     */
    override fun addLayout(): Int {
        return R.layout.dialog_total_award
    }
}
