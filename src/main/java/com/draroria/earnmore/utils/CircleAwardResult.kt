/*
 * Shows a reward dialog for a home circle item, suspends until the user picks an outcome, then
 * claims the reward over HTTP and resumes with the parsed reply. If the user watched a video and
 * an ad record exists, the ad's showId and ecpm go to aroundAllReward. Any other choice calls
 * aroundToReceive with a fixed count. Both branches check connectivity, enqueue an OkHttp call and
 * resume from a block posted to ApiNet.instance.mHandler. The helper's hasAlert flag is set once
 * the dialog is shown and cleared on dismissal.
 */
package com.draroria.earnmore.utils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.dialog.CircleAwardDialog
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeCircleEntity
import com.draroria.earnmore.entity.RewardResultEntity
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Only resultCallback resumes the coroutine, so dismissing the dialog without it firing leaves the
 * caller suspended. A continuation can be resumed only once, so the callback must fire at most
 * once per dialog.
 */
internal suspend fun RoundRedHelper.awaitCircleAward(circle: HomeCircleEntity): BaseEntity<RewardResultEntity> = suspendCoroutine { continuation ->
    val dialog = CircleAwardDialog(
        context = ActivityUtils.getTopActivity(),
        redBag = circle,
        scenario = MyUser.adConfig?.scene?.hbbq,
        watchVideo = info?.watchVideo == true
    )
    // Registered before show(), so every later dismissal, whatever its cause, clears the flag set
    // at the end of this function.
    dialog.setOnDismissListener { hasAlert = false }
    // A false watchVideo or a null adInfo both select the aroundToReceive branch; for example,
    // watchVideo true with adInfo null claims without sending any ad fields.
    dialog.resultCallback = { watchVideo, adInfo ->
        if (watchVideo && adInfo != null) {
            val map = mapOf(
                "adId" to adInfo.showId,
                "adrecourcePrice" to adInfo.ecpm,
            )
            if (!NetworkUtils.isConnected()) {
                // Error entities on this branch carry isAll = true; the aroundToReceive branch
                // leaves it unset.
                continuation.resume(BaseEntity<RewardResultEntity>(-1, null, "当前网络不可用", false).apply { isAll = true })
            } else {
                val request = ApiNet.instance.createRequest("/reward/home/aroundAllReward", map, "post")
                val newCall = ApiNet.instance.mClient.newCall(request)
                newCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        ApiNet.instance.mHandler.post {
                            // The exception is only printed; the caller sees code -1 and a fixed
                            // message, not the IOException.
                            continuation.resume(BaseEntity<RewardResultEntity>(-1, null, "网络请求错误", false).apply { isAll = true })
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val actualUrl = call.request().url
                        if (response.code != 200) {
                            LogUtils.e(actualUrl, call.request().headers, response.code, response.message)
                            // The body is not read on this branch, so it is closed here; on the
                            // 200 branch, string() reads and releases it.
                            response.close()
                            ApiNet.instance.mHandler.post {
                                // For example, a 500 with an empty reason phrase resumes with the
                                // fixed fallback message, while a non-empty phrase is passed
                                // through unchanged.
                                continuation.resume(BaseEntity<RewardResultEntity>(-1, null, response.message.ifEmpty { "网络请求错误" }, false).apply { isAll = true })
                            }
                        } else {
                            // A missing body becomes an empty string, which is still handed to
                            // parseEntity rather than turned into an error here.
                            val string = response.body?.string() ?: ""
                            LogUtils.e(actualUrl, call.request().headers, string)
                            ApiNet.instance.mHandler.post {
                                // The type token names BaseEntity parameterised by
                                // RewardResultEntity, so Gson can resolve the generic data field
                                // instead of leaving it untyped.
                                val type = GsonUtils.getType(BaseEntity::class.java, RewardResultEntity::class.java)
                                continuation.resume(parseEntity<RewardResultEntity>(string, type))
                            }
                        }
                    }
                })
            }
        } else {
            // This branch always sends aroundCount 3, whereas fetchAroundToReceive takes the count
            // from its caller.
            val map = mapOf(
                "aroundCount" to 3,
            )
            if (!NetworkUtils.isConnected()) {
                continuation.resume(BaseEntity(-1, null, "当前网络不可用", false))
            } else {
                val request = ApiNet.instance.createRequest("/reward/home/aroundToReceive", map, "post")
                val newCall = ApiNet.instance.mClient.newCall(request)
                newCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        ApiNet.instance.mHandler.post {
                            continuation.resume(BaseEntity(-1, null, "网络请求错误", false))
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val actualUrl = call.request().url
                        if (response.code != 200) {
                            LogUtils.e(actualUrl, call.request().headers, response.code, response.message)
                            response.close()
                            ApiNet.instance.mHandler.post {
                                continuation.resume(BaseEntity(-1, null, response.message.ifEmpty { "网络请求错误" }, false))
                            }
                        } else {
                            val string = response.body?.string() ?: ""
                            LogUtils.e(actualUrl, call.request().headers, string)
                            ApiNet.instance.mHandler.post {
                                val type = GsonUtils.getType(BaseEntity::class.java, RewardResultEntity::class.java)
                                continuation.resume(parseEntity<RewardResultEntity>(string, type))
                            }
                        }
                    }
                })
            }
        }
    }
    dialog.show()
    hasAlert = true
}
