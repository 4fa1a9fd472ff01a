/*
 * Asks the user to accept the privacy policy and user agreement and reports yes or no through
 * resultCallback. The agreement text is built with SpanUtils into two clickable links, each
 * opening a web page through FlutterMainActivity.startWeb. The yes and no buttons dismiss and then
 * answer.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.utils.dp2pxAuto

class LoginCheckDialog(context: Context, val resultCallback: ((isYes: Boolean) -> Unit)?): BaseDialog(context) {
    override fun setupView() {
        // Tapping the backdrop dismisses without calling resultCallback, so the caller gets
        // neither true nor false.
        baseView.setOnClickListener {
            dismiss()
        }
        // The empty listener makes the content card consume its own taps, so taps inside the card
        // never reach the backdrop handler and close the dialog.
        baseView.findViewById<View>(R.id.cd_content).setOnClickListener {  }
        // Each append starts a new span, and the setters after it style only that piece. The font
        // size is 14 dp converted to px by dp2pxAuto, and the false in setClickSpan turns off the
        // link underline.
        SpanUtils.with(baseView.findViewById<TextView>(R.id.tv_privacy))
            .append("《隐私政策》")
            .setForegroundColor(Color.parseColor("#FF7F42"))
            .setFontSize(14.dp2pxAuto(context))
            .setClickSpan(Color.parseColor("#FF7F42"), false) {
                FlutterMainActivity.startWeb(context, "隐私协议", "https://docs.example/agreement/privacy.html")
            }
            .append("与")
            .setFontSize(14.dp2pxAuto(context))
            .setForegroundColor(Color.parseColor("#333333"))
            .append("《用户协议》")
            .setForegroundColor(Color.parseColor("#FF7F42"))
            .setFontSize(14.dp2pxAuto(context))
            .setClickSpan(Color.parseColor("#FF7F42"), false) {
                FlutterMainActivity.startWeb(context, "用户服务协议", "https://docs.example/agreement/user.html")
            }.create()
        // Both buttons dismiss before answering, so the callback runs after the dialog is gone.
        baseView.findViewById<View>(R.id.cd_check_no).setOnClickListener {
            dismiss()
            resultCallback?.invoke(false)
        }
        baseView.findViewById<View>(R.id.cd_check_yes).setOnClickListener {
            dismiss()
            resultCallback?.invoke(true)
        }
    }

    override fun addLayout(): Int {
        return R.layout.dialog_login_check
    }
}
