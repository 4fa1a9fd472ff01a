// Stand-in for the AnyThink ad SDK's core API (com.anythink.core.api), which no registry here
// serves: the members this app calls, with no ad network behind them.
package com.anythink.core.api

import android.content.Context

object ATSDK {
    fun init(context: Context, appId: String, appKey: String) {}

    fun integrationChecking(context: Context) {}

    fun setNetworkLogDebug(debug: Boolean) {}

    fun testModeDeviceInfo(context: Context, callback: (String) -> Unit) {
        callback("test device: ${android.os.Build.MODEL}")
    }
}

/** What the ad network reports for one shown ad: its show id and its price (eCPM). */
class ATAdInfo(val showId: String, val ecpm: Double) {
    override fun toString() = "ATAdInfo(showId=$showId, ecpm=$ecpm)"
}

class AdError(val code: String, val desc: String) {
    override fun toString() = "AdError($code, $desc)"
}

class ATAdStatusInfo(val isLoading: Boolean, val isReady: Boolean)
