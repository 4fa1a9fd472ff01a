/*
 * Wraps the AnyThink rewarded-video and splash ads behind a lazily created singleton whose fields
 * carry state between the companion entry points and the SDK listeners. loadRewardVideoAd must run
 * first: it creates the one reward ad, attaches its listener and starts loading. openRewardVideoAd
 * then stores a callback and shows the ad if it is ready, and the listener answers that callback
 * once: with the ad info if onReward fired before the close, and with null otherwise. openSplashAd
 * builds a new splash ad on each call and reports one result to its own callback.
 */
package com.draroria.earnmore.tdad

import android.app.Activity
import android.view.ViewGroup
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdListener
import com.anythink.splashad.api.IATSplashEyeAd
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.MyUser

class TDADUtils {

    /**
     * Set only by onReward and reset by each openRewardVideoAd; read on close to choose between ad
     * info and null.
     */
    var hasReward = false
    /**
     * Pending answer for the current reward play. Every listener path clears it before invoking
     * it, so it runs at most once; a new openRewardVideoAd replaces an unanswered one without
     * calling it.
     */
    var rewardCallback: ((ATAdInfo?) -> Unit)? = null
    var appHasInit = false
    /**
     * Holds the splash ad only until it is shown, since onAdLoaded clears it right after show.
     */
    var mSplashAd: ATSplashAd? = null
    /**
     * Created once by loadRewardVideoAd and reused for every later load and show.
     */
    var mRewardVideoAd: ATRewardVideoAd? = null
    
    companion object {
        val instance: TDADUtils by lazy{
            TDADUtils()
        }


        fun loadRewardVideoAd(){
            // A missing or empty configured id falls back to the fixed literal.
            val placementId = MyUser.adConfig?.adscene?.reward?.takeIf { it.isNotEmpty() } ?:  "YOUR_REWARD_PLACEMENT_ID"
            // Later calls return here, so a changed configured id or a different top activity has
            // no effect once the ad exists.
            if(instance.mRewardVideoAd!=null) return
            instance.mRewardVideoAd = ATRewardVideoAd(ActivityUtils.getTopActivity(), placementId)
            instance.mRewardVideoAd?.setAdListener(object : ATRewardVideoListener {
                override fun onRewardedVideoAdLoaded() {
                    LogUtils.e("onRewardedVideoAdLoaded")
                }

                override fun onRewardedVideoAdFailed(error: AdError?) {
                    LogUtils.e("onRewardedVideoAdFailed", error?.toString())
                    // A load failure answers the callback stored by the last openRewardVideoAd
                    // with null, unless something has answered it already.
                    val callback = instance.rewardCallback
                    instance.rewardCallback = null
                    callback?.invoke(null)
                }

                override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {
                    LogUtils.e("onRewardedVideoAdPlayStart", adInfo?.toString())
                }

                override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {
                    LogUtils.e("onRewardedVideoAdPlayEnd", adInfo?.toString())
                }

                override fun onRewardedVideoAdPlayFailed(error: AdError?, adInfo: ATAdInfo?) {
                    LogUtils.e("onRewardedVideoAdPlayFailed", error?.toString())
                    val callback = instance.rewardCallback
                    instance.rewardCallback = null
                    callback?.invoke(null)
                }

                override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {
                    LogUtils.e("onRewardedVideoAdClosed", adInfo?.toString())
                    // Taken first: a failure of the reload below is no answer to this play.
                    val callback = instance.rewardCallback
                    instance.rewardCallback = null
                    // Reloads right after each close so the next openRewardVideoAd can find a
                    // ready ad.
                    instance.mRewardVideoAd?.load()
                    if(instance.hasReward){
                        callback?.invoke(adInfo)
                    }else{
                        callback?.invoke(null)
                    }
                }

                override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {
                    LogUtils.e("onRewardedVideoAdPlayClicked", adInfo?.toString())
                }

                override fun onReward(adInfo: ATAdInfo?) {
                    instance.hasReward = true
                }
            })
            // The device id goes to the SDK as local extra under user_id, set before the first
            // load.
            val map = mutableMapOf<String, Any?>()
            map.put("user_id", Api.SP.deviceId)
            instance.mRewardVideoAd?.setLocalExtra(map)
            instance.mRewardVideoAd?.load()
        }

        fun openRewardVideoAd( scenario:String? = null, rewardCallback: ((ATAdInfo?)->Unit)? = null) {
            // Reset before showing so a reward earned in an earlier play cannot count for this
            // one.
            instance.hasReward = false
            instance.rewardCallback = rewardCallback
            if (instance.mRewardVideoAd?.isAdReady == true) {
                ToastUtils.showShort("观看完整视频 获得大额奖励")
                instance.mRewardVideoAd?.show(ActivityUtils.getTopActivity(), scenario)
            } else {
                // When the ad is neither ready nor loading, a reload starts but this call's
                // callback stays stored; a later load failure answers it with null, while a
                // successful load does not show the ad. If loadRewardVideoAd never ran, the ad is
                // null, so only the failure toast appears and the callback stays pending.
                if(instance.mRewardVideoAd?.checkAdStatus()?.isLoading == true){
                    ToastUtils.showShort("数据拉取中，请稍后再试")
                }else{
                    ToastUtils.showShort("数据拉取失败，请稍后再试")
                    instance.mRewardVideoAd?.load()
                }
            }
        }

        fun openSplashAd(activity: Activity, container: ViewGroup, splashCallback: ((ATAdInfo?)->Unit)? = null) {
            val placementId = MyUser.adConfig?.adscene?.splash?.takeIf { it.isNotEmpty() } ?: "YOUR_SPLASH_PLACEMENT_ID"
            // Local to this call, so each splash request answers its own callback at most once.
            var hadCallback = false
            instance.mSplashAd = ATSplashAd(activity,placementId, object : ATSplashAdListener{
                override fun onAdLoaded(isTimeout: Boolean) {
                    LogUtils.e("onAdLoaded", isTimeout.toString())
                    // A load that comes after a timeout, while the app is in the background, or
                    // after an answer, is not shown; it answers null only if nothing has answered
                    // yet.
                    if(isTimeout || !AppUtils.isAppForeground() || hadCallback){
                        if(!hadCallback){
                            splashCallback?.invoke(null)
                            hadCallback = true
                        }
                        return
                    }
                    // A shown ad answers later, in onAdDismiss; the field is cleared, so the
                    // singleton no longer refers to it.
                    instance.mSplashAd?.show(activity,container)
                    instance.mSplashAd = null
                }
                override fun onAdLoadTimeout() {
                    LogUtils.e("onAdLoadTimeout")
                    if(!hadCallback){
                        splashCallback?.invoke(null)
                        hadCallback = true
                    }
                }

                override fun onNoAdError(adError: AdError?) {
                    LogUtils.e("onNoAdError", adError)
                    if(!hadCallback){
                        splashCallback?.invoke(null)
                        hadCallback = true
                    }
                }

                override fun onAdShow(entity: ATAdInfo?) {
                    LogUtils.e("onAdShow")
                }

                override fun onAdClick(entity: ATAdInfo?) {
                    LogUtils.e("onAdClick")
                }

                override fun onAdDismiss(entity: ATAdInfo?, splashEyeAd: IATSplashEyeAd?) {
                    LogUtils.e("onAdDismiss")
                    // Passes the dismissed ad's info, the only path that answers with non-null;
                    // timeout and no-fill paths answer null.
                    if(!hadCallback){
                        splashCallback?.invoke(entity)
                        hadCallback = true
                    }
                }
            })
            // Loading starts only after the listener is attached, so no load event is missed.
            instance.mSplashAd?.loadAd()
        }
    }




}
