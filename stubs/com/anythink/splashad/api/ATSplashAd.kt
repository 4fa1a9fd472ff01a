// Stand-in for the AnyThink splash ad (com.anythink.splashad.api): it loads at once, shows a plain
// panel in the given container for a second, then reports that the ad was dismissed.
package com.anythink.splashad.api

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import java.util.UUID

interface IATSplashEyeAd

interface ATSplashAdListener {
    fun onAdLoaded(isTimeout: Boolean)
    fun onAdLoadTimeout()
    fun onNoAdError(adError: AdError?)
    fun onAdShow(entity: ATAdInfo?)
    fun onAdClick(entity: ATAdInfo?)
    fun onAdDismiss(entity: ATAdInfo?, splashEyeAd: IATSplashEyeAd?)
}

class ATSplashAd(activity: Activity, private val placementId: String, private val listener: ATSplashAdListener) {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Loading never times out or reports no ad here, unlike the real SDK.
     */
    fun loadAd() {
        handler.post { listener.onAdLoaded(false) }
    }

    fun show(activity: Activity, container: ViewGroup) {
        val panel = TextView(activity).apply {
            text = "广告"
            textSize = 28f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#FF7043"))
        }
        container.addView(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val info = ATAdInfo(UUID.randomUUID().toString(), 5.0)
        listener.onAdShow(info)
        // The panel goes after a fixed second; onAdClick never fires here.
        handler.postDelayed({
            container.removeView(panel)
            listener.onAdDismiss(info, null)
        }, 1000)
    }
}
