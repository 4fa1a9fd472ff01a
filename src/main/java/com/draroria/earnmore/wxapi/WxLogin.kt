/*
 * Keeps one IWXAPI, made by initWx, and one pending callback: loginWx stores the callback and
 * sends an auth request, and onResp hands WeChat's reply to it and clears it.
 */
package com.draroria.earnmore.wxapi

import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat login: sends the auth request to WeChat, whose reply comes back through WXEntryActivity.
 */
object WxLogin {
    const val APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * Null until initWx runs; a loginWx before that sends nothing, and its callback stays stored.
     */
    private var api: IWXAPI? = null
    private var callback: ((BaseResp?) -> Unit)? = null

    fun initWx(context: Context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true).apply { registerApp(APP_ID) }
    }

    /**
     * callback gets WeChat's reply, once.
     */
    fun loginWx(callback: (BaseResp?) -> Unit) {
        this.callback = callback
        api?.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "earnmore_login"
        })
    }

    internal fun onResp(resp: BaseResp?) {
        // Cleared before it is invoked, so a second reply finds no callback and a callback that
        // starts another login keeps the new one.
        val callback = callback
        this.callback = null
        callback?.invoke(resp)
    }
}
