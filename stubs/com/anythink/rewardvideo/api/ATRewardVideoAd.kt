// Stand-in for the AnyThink rewarded video ad (com.anythink.rewardvideo.api): a load succeeds and a
// show plays through at once and grants the reward, reported on the main thread.
package com.anythink.rewardvideo.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATAdStatusInfo
import com.anythink.core.api.AdError
import java.util.UUID

interface ATRewardVideoListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdFailed(error: AdError?)
    fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?)
    fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?)
    fun onRewardedVideoAdPlayFailed(error: AdError?, adInfo: ATAdInfo?)
    fun onRewardedVideoAdClosed(adInfo: ATAdInfo?)
    fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?)
    fun onReward(adInfo: ATAdInfo?)
}

class ATRewardVideoAd(context: Context, private val placementId: String) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: ATRewardVideoListener? = null
    private var loading = false
    var isAdReady = false
        private set

    fun setAdListener(listener: ATRewardVideoListener) {
        this.listener = listener
    }

    /**
     * The extras are ignored here, while the real SDK hands them on to the ad network.
     */
    fun setLocalExtra(extra: Map<String, Any?>) {}

    /**
     * Every load succeeds in this stub; the real one can report onRewardedVideoAdFailed.
     */
    fun load() {
        if (loading || isAdReady) return
        loading = true
        handler.post {
            loading = false
            isAdReady = true
            listener?.onRewardedVideoAdLoaded()
        }
    }

    fun checkAdStatus() = ATAdStatusInfo(loading, isAdReady)

    fun show(activity: Activity, scenario: String?) {
        if (!isAdReady) return
        isAdReady = false
        val info = ATAdInfo(UUID.randomUUID().toString(), 10.0)
        handler.post {
            listener?.onRewardedVideoAdPlayStart(info)
            listener?.onRewardedVideoAdPlayEnd(info)
            listener?.onReward(info)
            listener?.onRewardedVideoAdClosed(info)
        }
    }
}
