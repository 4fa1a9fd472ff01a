/*
 * A confirmation dialog that shows an optional title and message, then on confirm posts an
 * isNewDevice request and, if the reply marks the device valid, saves the returned login data. The
 * OK click first checks the network, then enqueues the call through ApiNet's shared client.
 * Results are handled on ApiNet's handler, which closes the loading dialog before any toast or
 * save. The caller learns the outcome only through resultCallback.
 */
package com.draroria.earnmore.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseDialog
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.LoginEntity
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.ApiNet
import com.draroria.earnmore.utils.parseEntity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class NormalDialog(context: Context, private val title: String?, private val content: String?) :
    BaseDialog(context) {

    /**
     * Gets false when Cancel is pressed and true only after login data is saved; it is not called
     * when the request or check fails.
     */
    var resultCallback: ((Boolean) -> Unit)? = null

    override fun addLayout(): Int {
        return R.layout.dialog_temp_login
    }

    override fun setupView() {
        baseView.findViewById<TextView>(R.id.tv_title).apply {
            text = title
            // A null or empty title removes the view from the layout instead of leaving a blank
            // gap.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        baseView.findViewById<TextView>(R.id.tv_tip).apply {
            text = content
            visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        baseView.findViewById<Button>(R.id.btn_cancel).apply {
            text = "取消"
            setOnClickListener {
                // Dismissing before the callback lets the callback open other UI without this
                // dialog still showing.
                dismiss()
                resultCallback?.invoke(false)
            }
        }
        baseView.findViewById<Button>(R.id.btn_ok).apply {
            text = "确定"
            setOnClickListener {
                // A new loading dialog is made on each OK press, so repeated taps during a slow
                // request each show their own.
                val loadingDialog = LoadingDialog(this@NormalDialog.context, null)
                loadingDialog.show()
                // The loading dialog is shown before this check, so when offline it only flashes
                // and is closed again.
                if (!NetworkUtils.isConnected()) {
                    loadingDialog.dismiss()
                    ToastUtils.showShort("当前网络不可用")
                    return@setOnClickListener
                }
                // The request sends no parameters.
                val request = ApiNet.instance.createRequest("/user/user/isNewDevice", null, "post")
                ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
                    // Runs off the UI thread, so dismissing and toasting are posted to the
                    // handler.
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        ApiNet.instance.mHandler.post {
                            loadingDialog.dismiss()
                            ToastUtils.showShort("网络请求错误")
                        }
                    }
                    override fun onResponse(call: Call, response: Response) {
                        if (response.code != 200) {
                            LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                            // The body is not read on this path, so the response is closed here;
                            // the status message stays readable afterwards.
                            response.close()
                            ApiNet.instance.mHandler.post {
                                loadingDialog.dismiss()
                                // For example, a 500 reply with an empty status message shows the
                                // generic error toast.
                                ToastUtils.showShort(response.message.ifEmpty { "网络请求错误" })
                            }
                        } else {
                            // A missing body becomes an empty string, and the body is read once
                            // here, off the UI thread.
                            val responseStr = response.body?.string() ?: ""
                            LogUtils.e(call.request().url, call.request().headers, responseStr)
                            ApiNet.instance.mHandler.post {
                                // An empty or unreadable body fails like a network error.
                                val entity: BaseEntity<LoginEntity> = parseEntity<LoginEntity>(responseStr, GsonUtils.getType(BaseEntity::class.java, LoginEntity::class.java))
                                loadingDialog.dismiss()
                                // Only a successful response for a valid device stores the login data
                                if (entity.data != null && entity.code == 0 && entity.data?.isValidDevice == true) {
                                    // Missing fields are saved as empty text, 0L or false, so
                                    // earlier values are always overwritten.
                                    Api.SP.token = entity.data?.token ?: ""
                                    Api.SP.phone = entity.data?.phone ?: ""
                                    Api.SP.nickname = entity.data?.nickName ?: ""
                                    Api.SP.userId = entity.data?.userId ?: 0L
                                    Api.SP.headImg = entity.data?.headImage ?: ""
                                    Api.SP.isNewDevice = entity.data?.isNewDevice ?: false
                                    Api.SP.isBind = entity.data?.isBind ?: false
                                    Api.SP.setReciveNewRed(entity.data?.isReciveNewRed ?: false)
                                    dismiss()
                                    resultCallback?.invoke(true)
                                } else {
                                    // The dialog stays open so the user can press OK again or
                                    // cancel.
                                    ToastUtils.showShort(entity.msg ?: "网络请求错误")
                                }
                            }
                        }
                    }
                })
            }
        }
    }
}
