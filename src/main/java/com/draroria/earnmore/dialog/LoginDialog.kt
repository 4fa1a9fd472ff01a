/*
 * A login dialog with a consent toggle for the privacy and service agreements, a WeChat login
 * button and the user's red packet balance. setupView wires all the views and starts the balance
 * request. The login button either opens LoginCheckDialog, when consent is unchecked, or starts
 * WeChat authorization, whose success code goes to requestForAuth. Both requests run on ApiNet's
 * OkHttp client and post their results through ApiNet's mHandler. Offline, transport and non-200
 * failures become a BaseEntity with code -1, so one handler covers both success and failure for
 * each request.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.BalanceEntity
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.LoginEntity
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.launch.LaunchActivity
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.ApiNet
import com.draroria.earnmore.utils.dp2pxAuto
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.parseEntity
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.wxapi.WxLogin
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class LoginDialog(context: Context) : BaseDialog(context) {

    override fun addLayout(): Int {
        return R.layout.dialog_login
    }

    /**
     * The only consent state. It starts true, so the dialog opens with consent checked, and it is
     * read when the login button is pressed.
     */
    private var hasCheck = true
    /**
     * Invoked only with true, and only after the server returns code 0; a failed login never calls
     * it.
     */
    var resultCallback: ((Boolean) -> Unit)? = null

    override fun setupView() {
        // Empty listeners make both views clickable, so taps on them are consumed here.
        baseView.setOnClickListener {  }
        baseView.findViewById<View>(R.id.cd_content).setOnClickListener {  }

        baseView.findViewById<ImageView>(R.id.iv_wechat).loadNetworkImage(Api.Image.dialog_login_wechat_big)
        baseView.findViewById<ImageView>(R.id.iv_top).loadNetworkImage(Api.Image.dialog_login_top)
        baseView.findViewById<ImageView>(R.id.iv_wechat_small).loadNetworkImage(Api.Image.signWechat)
        baseView.findViewById<ImageView>(R.id.iv_check_yes).loadNetworkImage(Api.Image.dialog_check_yes)
        // create() applies the built spans to tv_privacy. Each bracketed title is a click span
        // that opens its agreement page through FlutterMainActivity.startWeb.
        SpanUtils.with(baseView.findViewById(R.id.tv_privacy))
                .append("登录代表同意").setFontSize(10.dp2pxAuto(context)).setForegroundColor(Color.parseColor("#333333"))
                .append("《隐私协议》").setForegroundColor(Color.parseColor("#FF4C79")).setFontSize(10.dp2pxAuto(context))
                .setClickSpan(Color.parseColor("#FF4C79"), false) {
                    FlutterMainActivity.startWeb(context,"隐私协议","https://h5.app.example/agreement/privacy.html")
                }
                .append("与").setFontSize(10.dp2pxAuto(context)).setForegroundColor(Color.parseColor("#333333"))
                .append("《用户服务协议》").setForegroundColor(Color.parseColor("#FF4C79")).setFontSize(10.dp2pxAuto(context))
                .setClickSpan(Color.parseColor("#FF4C79"), false) {
                    FlutterMainActivity.startWeb(context,"用户服务协议","https://h5.app.example/agreement/user.html")
                }.create()
        // Exactly one of the two checkbox views is visible at a time, and it always mirrors
        // hasCheck.
        val cdCheckNo = baseView.findViewById<View>(R.id.cd_check_no)
        cdCheckNo.visibility = if (hasCheck) View.GONE else View.VISIBLE
        val cdCheckYes = baseView.findViewById<View>(R.id.cd_check_yes)
        cdCheckYes.visibility = if (hasCheck) View.VISIBLE else View.GONE
        // The guard keeps hasCheck and the visibilities in step, so a repeated tap cannot flip
        // them apart.
        cdCheckNo.setOnClickListener {
            if (!hasCheck) {
                hasCheck = true
                cdCheckNo.visibility = View.GONE
                cdCheckYes.visibility = View.VISIBLE
            }
        }
        cdCheckYes.setOnClickListener {
            if (hasCheck) {
                hasCheck = false
                cdCheckNo.visibility = View.VISIBLE
                cdCheckYes.visibility = View.GONE
            }
        }
        // Enlarges the touch area of each small checkbox by 40 dp converted to pixels.
        ClickUtils.expandClickArea(cdCheckNo, 40.dp2pxAuto(context))
        ClickUtils.expandClickArea(cdCheckYes, 40.dp2pxAuto(context))
        baseView.findViewById<View>(R.id.cd_login_btn).setOnClickListener {
            context.let { ct ->
                if (!hasCheck) {
                    // The dialog's boolean answer only updates hasCheck and the checkbox views.
                    // Login does not start here, so the user must press the button again.
                    LoginCheckDialog(ct) {
                        hasCheck = it
                        if (!hasCheck) {
                            cdCheckNo.visibility = View.VISIBLE
                            cdCheckYes.visibility = View.GONE
                        } else {
                            cdCheckNo.visibility = View.GONE
                            cdCheckYes.visibility = View.VISIBLE
                        }
                    }.show()
                } else {
                    // WeChat is initialised before loginWx on every press.
                    WxLogin.initWx(ct)
                    WxLogin.loginWx { resp ->
                        when {
                            // Error codes other than these three, and OK responses that are not
                            // SENDAUTH, get no toast and no request.
                            resp!!.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                                ToastUtils.showShort("登录失败")
                            }
                            resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL -> {
                                ToastUtils.showShort("取消登录")
                            }
                            resp.errCode == BaseResp.ErrCode.ERR_OK && resp.type == ConstantsAPI.COMMAND_SENDAUTH -> {
                                // The cast holds because the branch only runs when the response
                                // type is COMMAND_SENDAUTH.
                                val code = (resp as SendAuth.Resp).code
                                requestForAuth(code)
                            }
                        }
                    }
                }
            }
        }

        // Shows the red packet balance; failures leave the data empty
        val showBalance: (BaseEntity<BalanceEntity>) -> Unit = { entity ->
            baseView.findViewById<TextView>(R.id.tv_money).text = entity.data?.redPacketBalance.price()
        }
        // Offline, no request is sent; showBalance receives an entity with null data straight
        // away.
        if (!NetworkUtils.isConnected()) {
            showBalance(BaseEntity(-1, null, "当前网络不可用", false))
        } else {
            val request = ApiNet.instance.createRequest("/user/user/getAccountBalance", null, "post")
            ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    ApiNet.instance.mHandler.post {
                        showBalance(BaseEntity(-1, null, "网络请求错误", false))
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // A non-200 response is closed without reading its body. ifEmpty substitutes
                    // the default text when the HTTP reason phrase is empty.
                    if (response.code != 200) {
                        LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                        response.close()
                        ApiNet.instance.mHandler.post {
                            showBalance(BaseEntity(-1, null, response.message.ifEmpty { "网络请求错误" }, false))
                        }
                    } else {
                        // The body is read on OkHttp's callback thread; parsing and the UI update
                        // run in the block posted to mHandler.
                        val str = response.body?.string() ?: ""
                        LogUtils.e(call.request().url, call.request().headers, str)
                        ApiNet.instance.mHandler.post {
                            // getType builds the parameterized type BaseEntity<BalanceEntity>, so
                            // Gson can fill data with the generic type.
                            val entity: BaseEntity<BalanceEntity> = parseEntity<BalanceEntity>(str,
                                    GsonUtils.getType(BaseEntity::class.java, BalanceEntity::class.java))
                            showBalance(entity)
                        }
                    }
                }
            })
        }
    }

    internal fun requestForAuth(code : String) {
        // The loading dialog is shown before the connectivity check, and both branches of
        // handleLogin dismiss it.
        val loadingDialog = LoadingDialog(context, null)
        loadingDialog.show()
        // Stores the user on success, otherwise shows the error message
        val handleLogin: (BaseEntity<LoginEntity>) -> Unit = { entity ->
            if (entity.code != 0) {
                // On failure only the loading dialog closes; the login dialog stays open so the
                // user can retry.
                loadingDialog.dismiss()
                ToastUtils.showShort(entity.msg)
            } else {
                // Missing profile fields are stored as empty strings rather than null.
                Api.SP.headImg = entity.data?.headImage ?: ""
                Api.SP.nickname = entity.data?.nickName ?: ""
                Api.SP.isBind = true
                Api.SP.login = true
                // The login dialog closes first, then the loading dialog, and resultCallback runs
                // last.
                dismiss()
                ToastUtils.showShort("登录成功")
                loadingDialog.dismiss()
                resultCallback?.invoke(true)
            }
        }
        // The WeChat authorization code is the only request parameter.
        val params = mapOf("code" to code)
        if (!NetworkUtils.isConnected()) {
            handleLogin(BaseEntity(-1, null, "当前网络不可用", false))
        } else {
            val request = ApiNet.instance.createRequest("/user/user/login", params, "post")
            ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    ApiNet.instance.mHandler.post {
                        handleLogin(BaseEntity(-1, null, "网络请求错误", false))
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // Mirrors the balance request: a non-200 response is closed unread and turned
                    // into a code -1 entity.
                    if (response.code != 200) {
                        LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                        response.close()
                        ApiNet.instance.mHandler.post {
                            handleLogin(BaseEntity(-1, null, response.message.ifEmpty { "网络请求错误" }, false))
                        }
                    } else {
                        // A missing body becomes an empty string, which is passed to parseEntity
                        // as is.
                        val str = response.body?.string() ?: ""
                        LogUtils.e(call.request().url, call.request().headers, str)
                        ApiNet.instance.mHandler.post {
                            val entity: BaseEntity<LoginEntity> = parseEntity<LoginEntity>(str,
                                    GsonUtils.getType(BaseEntity::class.java, LoginEntity::class.java))
                            handleLogin(entity)
                        }
                    }
                }
            })
        }
    }

    override fun onBackPressed() {
        // While LaunchActivity is the top activity, back presses are swallowed and the dialog
        // stays open; elsewhere the default back handling runs.
        if (ActivityUtils.getTopActivity() !is LaunchActivity) {
            super.onBackPressed()
        }
    }

}
