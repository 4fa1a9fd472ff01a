/*
 * Shows a consent dialog whose tip text is built as one styled span, with two red, clickable
 * agreement titles that open web pages through FlutterMainActivity.startWeb. Both links share the
 * clickToWeb flag, which debounces taps for 200 ms. The cancel and OK buttons each dismiss the
 * dialog and then report false or true through resultCallback.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.utils.dp2pxAuto

class TempLoginDialog(context: Context) : BaseDialog(context) {
    // Guards against opening the agreement page twice on quick repeated taps
    private var clickToWeb: Boolean = false
    /**
     * Receives false from cancel and true from OK, each time after dismiss(); if it is null, the
     * choice is not reported.
     */
    var resultCallback: ((Boolean) -> Unit)? = null

    /**
     * Plain segments get a 13 size (through dp2pxAuto) and a colour, while the two link segments
     * set only a colour and a click span.
     */
    override fun setupView() {
        val tvTip = baseView.findViewById<TextView>(R.id.tv_tip)
        SpanUtils.with(tvTip)
            .append("阅读").setFontSize(13.dp2pxAuto(tvTip.context)).setForegroundColor(Color.parseColor("#ffffff"))
            .append("我们非常重视您的个人信息和隐私安全，为了更好的保障您的个人权益，在您使用该产品之前，务必审慎阅读").setFontSize(13.dp2pxAuto(tvTip.context)).setForegroundColor(Color.parseColor("#666666"))
            .append("《多多看视频用户服务协议》").setForegroundColor(tvTip.context.resources.getColor(R.color.textRed)).setClickSpan(tvTip.context.resources.getColor(R.color.textRed), false) {
                // The flag is shared with the other link, so a tap on either title blocks both
                // titles until the reset runs.
                if (!clickToWeb) {
                    clickToWeb = true
                    FlutterMainActivity.startWeb(
                        tvTip.context,
                        "用户服务协议",
                        "https://h5.example/agreement/user.html"
                    )
                    // The reset is posted to the main looper 200 ms later, so the lock depends on
                    // time and not on the web page closing.
                    Handler(Looper.getMainLooper()).postDelayed({
                        clickToWeb = false
                    }, 200)
                }
            }
            .append("和").setFontSize(13.dp2pxAuto(tvTip.context)).setForegroundColor(Color.parseColor("#666666"))
            .append("《多多看视频隐私协议》").setForegroundColor(tvTip.context.resources.getColor(R.color.textRed)).setClickSpan(tvTip.context.resources.getColor(R.color.textRed), false) {
                if (!clickToWeb) {
                    clickToWeb = true
                    FlutterMainActivity.startWeb(
                        tvTip.context,
                        "隐私协议",
                        "https://h5.example/agreement/privacy.html"
                    )
                    Handler(Looper.getMainLooper()).postDelayed({
                        clickToWeb = false
                    }, 200)
                }
            }
            .append("的全部条款，同意并接受全部条款后可使用我们的产品和服务。我们将严格采取技术措施保护您的个人信息安全，严格遵守相关法律法规！").setFontSize(13.dp2pxAuto(tvTip.context)).setForegroundColor(Color.parseColor("#666666"))
            .create()

        // The dialog is dismissed before the callback runs, so the callback always runs after the
        // dialog has closed.
        baseView.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
            resultCallback?.invoke(false)
        }
        baseView.findViewById<View>(R.id.btn_ok).setOnClickListener {
            dismiss()
            resultCallback?.invoke(true)
        }
    }

    /**
     * The layout must contain tv_tip, btn_cancel and btn_ok, because setupView looks up each of
     * them.
     */
    override fun addLayout(): Int {
        return R.layout.dialog_temp_login
    }
}
