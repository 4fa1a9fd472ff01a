/*
 * Drives a home-screen reward cycle with one shared singleton that holds the loaded home info and
 * weak and strong view references. start loads or reuses the home info, and refreshData fills the
 * counters and begins a 15-second round timer. That timer advances a circular progress view and
 * then calls requestForCircleReward. Below three rounds, that call claims the reward and animates.
 * At three rounds, it opens the reward alert at once on a click, or after about ten seconds from
 * the timer. init must run before start, because the timer writes to mProgressView, which init
 * assigns.
 */
package com.draroria.earnmore.utils

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeInfoEntity
import com.draroria.earnmore.otherViews.CircularProgressView
import com.draroria.earnmore.tab.fetchHomeInfo
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The singleton keeps a strong reference to mProgressView, while the root view is only held
 * weakly.
 */
@SuppressLint("StaticFieldLeak")
class RoundRedHelper: CoroutineScope by MainScope() {

    companion object {

        /**
         * Every companion function acts on this one lazily created instance.
         */
        internal val instance: RoundRedHelper by lazy { RoundRedHelper() }

        fun init(baseView: View) {
            with(instance) {
                this.baseView = WeakReference(baseView)
                mProgressView = baseView.findViewById(R.id.progress_home)

                baseView.findViewById<View>(R.id.ll_circle).setOnClickListener {
                    // A click only claims once the round count is 3 and a full 15000 ms round has
                    // elapsed.
                    if (info?.aroundRedCont == 3 && redCountTime >= 15 * 1000) {
                        InitUtils.sendEvent("home_zhuanquanquan")
                        requestForCircleReward(true)
                    }
                }
            }
        }

        var canAlert: Boolean
            get() = instance.canAlert
            set(value) {
                instance.canAlert = value
            }

        /**
         * Both timers are cancelled first, so repeated calls never leave two timers running.
         */
        fun start() {
            instance.run {
                alertTimer?.cancel()
                timer?.cancel()

                // Cached info resumes the countdown without resetting it; otherwise the info is
                // fetched and refreshData starts a fresh round.
                if (info != null) {
                    startCircleTimer()
                } else {
                    if (!NetworkUtils.isConnected()) {
                        val entity = BaseEntity<HomeInfoEntity>(-1, null, "当前网络不可用", false)
                        if (entity.code != 0) {
                            ToastUtils.showShort(entity.msg)
                        } else {
                            info = entity.data
                            refreshData()
                        }
                    } else {
                        val request = ApiNet.instance.createRequest("/user/user/getIndexUser", null, "post")
                        // results are handled on the main thread
                        ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                ThreadUtils.runOnUiThread(RoundRedHelperStartFailure())
                            }

                            override fun onResponse(call: Call, response: Response) {
                                // The body can be read only once, so it is kept in a local before
                                // it is checked.
                                val body = response.body?.string()
                                if (!response.isSuccessful || body == null) {
                                    ThreadUtils.runOnUiThread(RoundRedHelperStartResponseFailure(response))
                                    return
                                }
                                val entity = parseEntity<HomeInfoEntity>(
                                    body,
                                    GsonUtils.getType(BaseEntity::class.java, HomeInfoEntity::class.java)
                                )
                                // OkHttp calls back on a background thread, so the UI and state
                                // updates are posted to the UI thread.
                                ThreadUtils.runOnUiThread {
                                    if (entity.code != 0) {
                                        ToastUtils.showShort(entity.msg)
                                    } else {
                                        info = entity.data
                                        refreshData()
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }

        fun stop() {
            instance.run {
                alertTimer?.cancel()
                timer?.cancel()
            }
        }

        /**
         * This returns the helper to its initial state, so the next start fetches the home info
         * again.
         */
        fun deinit() {
            stop()
            instance.run {
                info = null
                redCountTime = 0
                alertDelay = 0
                canAlert = true
            }
        }
    }

    /**
     * Null makes start fetch the home info from the network.
     */
    internal var info: HomeInfoEntity? = null
    private var baseView: WeakReference<View>? = null

    private var timer: Timer? = null
    /**
     * These are the elapsed milliseconds of the current round; each 50 ms tick adds 50, and 15000
     * fills the progress.
     */
    private var redCountTime: Int = 0
    private lateinit var mProgressView: CircularProgressView

    /**
     * When false, the delayed alert path waits another cycle instead of showing the alert.
     */
    private var canAlert: Boolean = true
    private var alertTimer: Timer? = null
    /**
     * This counts seconds on alertTimer before the automatic alert.
     */
    private var alertDelay: Int = 0
    /**
     * While true, reaching three rounds starts no new alert.
     */
    internal var hasAlert: Boolean = false

    private fun startCircleTimer() {
        // A cancelled java.util.Timer cannot be rescheduled, so a new one is created each round.
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                redCountTime += 50
                // For example, at redCountTime 7500, 7500 / 15000 * 100 gives progress 50.
                val value = (redCountTime / (15.0f * 1000) * 100).toInt()
                // TimerTask runs on the timer thread, so the view update is launched in MainScope
                // on the main thread.
                launch { mProgressView.setProgress(value, true) }
                // The test is strictly greater, so the round ends on tick 301, at 15050 ms, when
                // progress shows 100.
                if (redCountTime > 15 * 1000) {
                    timer?.cancel()
                    requestForCircleReward(false)
                }
            }
        }, 0, 50)
    }

    private fun requestForCircleReward(fromClick: Boolean) {
        val rootView = baseView?.get() ?: return
        // Missing info counts as 1, so it takes the claim path below.
        val aroundSum = info?.aroundRedCont ?: 1
        if (aroundSum < 3) {

            launch {
                // The claim runs off the main thread; a failure only toasts, and the home info is
                // still reloaded afterwards.
                val entity = withContext(Dispatchers.Default) { fetchAroundToReceive(aroundSum) }
                if (entity.code != 0) {
                    ToastUtils.showShort(entity.msg)
                }
                info = withContext(Dispatchers.Default) { fetchHomeInfo() }.data
                baseView?.get()?.findViewById<ImageView>(R.id.iv_center_bg)?.let {
                    AnimaUtils.startScale(it)
                }
                // The point animation runs from the center image to the red image, and
                // ScaleRefreshAction runs when it finishes.
                AnimaUtils.startPoint(
                    rootView.findViewById<ImageView>(R.id.iv_center_bg),
                    rootView.findViewById<ImageView>(
                        R.id.iv_red_bg),
                    false
                ) { ScaleRefreshAction(rootView, this@RoundRedHelper)() }
            }
            return
        }
        if (!hasAlert) {
            // circleAlertRequest is launched alongside the alert logic below, not awaited.
            launch { circleAlertRequest(rootView) }
            alertTimer?.cancel()
            alertDelay = 0
            if (fromClick) {
                circleAlertNow()
            } else {
                alertTimer = Timer()
                alertTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        // The first run happens at once, so the 11th tick, about ten seconds in,
                        // passes the limit.
                        alertDelay++
                        if (alertDelay > 10) {
                            alertDelay = 0
                            alertTimer?.cancel()
                            // With alerts blocked, this re-enters the same method and restarts the
                            // ten-second wait, unless hasAlert is now true.
                            if (canAlert) circleAlertNow() else requestForCircleReward(false)
                        }
                    }
                }, 0, 1000)
            }
        }
    }

    private fun circleAlertNow() {
        val rootView = baseView?.get() ?: return
        launch {
            // A null payload from circleAlertNowCircle aborts with a toast, and no round is
            // restarted.
            val data = withContext(Dispatchers.Default) { circleAlertNowCircle() }.data
            if (data == null) {
                ToastUtils.showShort("获取红包信息失败")
                return@launch
            }
            // awaitCircleAward runs on the main dispatcher.
            val entity = withContext(Dispatchers.Main) { awaitCircleAward(data) }
            if (entity.code != 0) {
                ToastUtils.showShort("领取失败，请稍后再试")
                // A failed claim restarts the round from zero.
                redCountTime = 0
                startCircleTimer()
                return@launch
            }
            info = withContext(Dispatchers.Default) { fetchHomeInfo() }.data
            // isAll chooses between animating both the red and diamond totals, and animating only
            // the partial red reward.
            if (entity.isAll) {
                AnimaUtils.start(
                    entity.data?.allRed,
                    rootView.findViewById<View>(R.id.iv_red_bg),
                    rootView.findViewById(R.id.rl_red),
                    entity.data?.allDiamond,
                    rootView.findViewById(R.id.iv_diamond),
                    rootView.findViewById(R.id.rl_diamond),
                ) { RefreshOnResultAlert(this@RoundRedHelper)() }
            } else {
                AnimaUtils.start(
                    entity.data?.portionReward,
                    rootView.findViewById<View>(R.id.iv_red_bg),
                    rootView.findViewById(R.id.rl_red)
                ) { RefreshOnCircleAlert(this@RoundRedHelper)() }
            }
        }
    }

    /**
     * This resets both counters, rewrites the labels from info and starts a new round timer.
     */
    fun refreshData() {
        val rootView = baseView?.get() ?: return
        redCountTime = 0
        alertDelay = 0
        rootView.findViewById<TextView>(R.id.tv_red_count).let {
            val aroundCount = info?.aroundRedCont ?: 0
            // For example, aroundRedCont 2 shows "2/3", and missing info shows "0/3".
            it.text = "$aroundCount/3"
        }
        rootView.findViewById<TextView>(R.id.tv_red_bag_money).let {
            it.text = "${info?.redPacketBalance.price()}元"
        }
        rootView.findViewById<TextView>(R.id.tv_diamond_money).let {
            it.text = info?.diamondBalance.price()
        }

        rootView.findViewById<RelativeLayout>(R.id.rl_wechat).let {
            val aroundSum = info?.aroundRedCont ?: 0
            val flag = aroundSum == 3 && redCountTime >= 15 * 1000
            it.visibility = if (flag) View.VISIBLE else View.GONE
        }

        // startCircleTimer cancels any running round timer before it starts a new one.
        startCircleTimer()

    }
}
