/*
 * Receives WeChat's callback intents, lets the SDK dispatch each to onReq or onResp, and then
 * closes; responses reach WxLogin first.
 */
package com.draroria.earnmore.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The activity WeChat starts with its reply; the reply goes on to WxLogin.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    /**
     * An instance already running gets the new intent here, so it is handled as well.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // An intent the SDK doesn't handle closes the activity at once.
        if (!WXAPIFactory.createWXAPI(this, WxLogin.APP_ID, true).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        WxLogin.onResp(resp)
        finish()
    }
}
