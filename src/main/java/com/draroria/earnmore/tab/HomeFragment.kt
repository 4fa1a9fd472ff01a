/*
 * A home tab fragment that embeds a short-video feed widget and shows wallet balances, a scrolling
 * barrage and a timed treasure box, with a one-off new-user reward dialog. onViewCreated starts
 * the video SDK in a coroutine and builds the widget into fl_videos, then synchronously calls
 * setupView before the box and barrage requests, because those requests and the lifecycle
 * overrides use the lateinit views setupView assigns. Every network call runs on OkHttp's
 * background callback and hands its result to a runnable posted on ApiNet's handler. The box
 * countdown lives in the shared boxTime counter, which a java.util.Timer advances and which
 * onPause and onResume stop and restart. Lifecycle and visibility events are forwarded to the
 * embedded widget fragment and to RoundRedHelper.
 */
package com.draroria.earnmore.tab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPWidget
import com.draroria.earnmore.R
import com.draroria.earnmore.barrage.BarrageView
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.dialog.PersonNewDialog
import com.draroria.earnmore.dialog.VideoDiamondDialog
import com.draroria.earnmore.entity.BarrageItemEntity
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.BoxRewardEntity
import com.draroria.earnmore.entity.HomeInfoEntity
import com.draroria.earnmore.otherViews.CircularProgressView
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.ApiNet
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.RoundRedHelper
import com.draroria.earnmore.utils.TabUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.px2pxAuto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

class HomeFragment : BaseFragment() {
    private var mIdpWidget: IDPWidget? = null
    /**
     * Whether the barrage is shown; it picks the switch icon and is flipped on each switch tap.
     */
    private var barrageOpen = true
    /**
     * Backing list handed to the barrage view in setupBarrageView; the offline branch of
     * requestForBarrageList appends to it.
     */
    val barrageList = mutableListOf<BarrageItemEntity>()
    lateinit var mBarrageView: BarrageView
    private lateinit var mProgressView: CircularProgressView
    private lateinit var mTvRedCount: TextView
    lateinit var mTvBox: TextView
    private lateinit var tvRedBag: TextView
    private lateinit var tvDiamond: TextView
    /**
     * Latest box state; its count, countdown and beginAroundTime drive the timer, the box dialog
     * and the claim request.
     */
    var boxReward: BoxRewardEntity? = null
    /**
     * Box clock in milliseconds, moved forward 1000 per Timer tick; negative values mean the box
     * is still counting down to zero.
     */
    var boxTime = 0
    /**
     * A fresh Timer is created on each start, since a cancelled Timer cannot take new tasks.
     */
    var boxTimer: Timer? = null
    /**
     * Set only in onHiddenChanged and false at start, so onResume restarts RoundRedHelper only
     * after the tab has been un-hidden once.
     */
    private var isShow = false
    /**
     * Null until initData finishes; refreshData passes the null balances to price as they are.
     */
    var homeEntity: HomeInfoEntity? = null
    /**
     * SDK init and widget creation run in a coroutine, so the calls below it run before the widget
     * exists; mIdpWidget stays null until then, and the lifecycle overrides skip the widget while
     * it is null.
     */
    override fun onViewCreated(view: View) {
        RoundRedHelper.init(baseView)
        launch {
            // The SDK init runs on Dispatchers.Default and its boolean result decides whether any
            // widget is built.
            val initSuc = withContext(Dispatchers.Default) {
                HomeAdSdkInit(this@HomeFragment).initSdk()
            }
            if (!initSuc) {
                ToastUtils.showShort("视频sdk初始化失败")
                // On failure a toast is shown and no feed widget is ever attached, so the
                // lifecycle forwards stay no-ops.
                return@launch
            }
            val widget = DPSdk.factory()
                .createDraw(
                    DPWidgetDrawParams.obtain()
                        .hideClose(true, null) // 设置视频监听回调
                        .listener(HomeDrawListener())
                        .adListener(HomeAdListener()) // 设置广告底部间距（单位：dp）
                        .adOffset(49) // 控制是否开启下拉刷新功能
                        .enableRefresh(true)
                        .hideFollow(true)
                        .hideChannelName(true)
                        .drawChannelType(2)
                        .drawContentType(3)
                        .progressBarStyle(1)
                )
            mIdpWidget = widget
            // commitNow attaches the widget fragment synchronously inside fl_videos, replacing
            // whatever was there.
            childFragmentManager.beginTransaction().replace(R.id.fl_videos, widget.fragment).commitNow()
        }
        // setupView has to run before the two requests, since their offline branches and later
        // callbacks use views it looks up.
        setupView()
        requestForBox()
        requestForBarrageList()
        val isReciveNewRed = Api.SP.isReciveNewRed()
        if (!isReciveNewRed) {
            // Alerts from RoundRedHelper are held off while the new-user dialog is on screen and
            // re-enabled on its dismissal.
            RoundRedHelper.canAlert = false
            val personNewDialog = PersonNewDialog(requireContext())
            personNewDialog.setOnDismissListener {
                RoundRedHelper.canAlert = true
            }
            personNewDialog.callback = callback@{ dialog, adInfo ->
                val isSkip = adInfo == null

                val params = opt(isSkip, null, mapOf("adId" to (adInfo?.showId ?: ""), "adrecourcePrice" to (adInfo?.ecpm ?: 0.0)))
                // Offline, the method builds an entity with code -1 and the network-unavailable
                // message, so the check toasts that message and returns, leaving the dialog open.
                if (!NetworkUtils.isConnected()) {
                    val baseEntity = BaseEntity<Double>(-1, null, "当前网络不可用", false)
                    if (baseEntity.code != 0) {
                        ToastUtils.showShort(baseEntity.msg)
                        return@callback
                    }
                    dialog.dismiss()
                    initData()
                } else {
                    val request = ApiNet.instance.createRequest("/reward/home/newUserToReceive", params, "post")
                    // Online, the claim goes to newUserToReceive and HomeRefreshCallback is given
                    // the dialog and this fragment.
                    ApiNet.instance.mClient.newCall(request).enqueue(HomeRefreshCallback(dialog, this@HomeFragment))
                }
            }
            personNewDialog.show()
        }
    }

    /**
     * Loads the barrage list of successful withdrawals; the result reaches the UI only through the
     * posted runnables.
     */
    private fun requestForBarrageList() {
        if (!NetworkUtils.isConnected()) {
            val baseEntity = BaseEntity<List<BarrageItemEntity>>(-1, null, "当前网络不可用", false)
            if (baseEntity.code != 0) {
                return
            }
            // This branch appends to barrageList and restarts the barrage view with a pause and
            // then a start.
            barrageList.addAll(baseEntity.data ?: listOf())
            mBarrageView.onPause()
            mBarrageView.start()
        } else {
            val request = ApiNet.instance.createRequest("/pay/withdraw/recordSuccessList", null, "post")
            ApiNet.instance.mClient.newCall(request).enqueue(
                object : Callback {
                    override fun onFailure(
                        call: Call,
                        e: IOException
                    ) {
                        e.printStackTrace()
                        ApiNet.instance.mHandler.post(
                            HomeBarrageFailureRunnable(this@HomeFragment)
                        )
                    }

                    override fun onResponse(
                        call: Call,
                        response: Response
                    ) {
                        // A non-200 reply is logged and closed before it is posted, so the failure
                        // runnable can use only its code and message.
                        if (response.code != 200) {
                            LogUtils.e(
                                call.request().url,
                                call.request().headers,
                                response.code,
                                response.message
                            )
                            response.close()
                            ApiNet.instance.mHandler.post(
                                HomeBarrageResponseFailureRunnable(response, this@HomeFragment)
                            )
                        } else {
                            // string() reads and consumes the body, so it is read once here and
                            // only the text is posted; a null body becomes an empty string.
                            val str = response.body?.string() ?: ""
                            LogUtils.e(
                                call.request().url,
                                call.request().headers,
                                str
                            )
                            ApiNet.instance.mHandler.post(
                                HomeBarrageResponseRunnable(str, this@HomeFragment)
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * Fetches the box state; it is also called after a box claim to reload the next round.
     */
    fun requestForBox() {
        if (!NetworkUtils.isConnected()) {
            val baseEntity = BaseEntity<BoxRewardEntity>(-1, null, "当前网络不可用", false)
            if (baseEntity.code != 0) {
                return
            }
            boxReward = baseEntity.data
            val count = boxReward?.count ?: 0
            // A count of 20 or more hides the whole box row and stops any running timer, and
            // nothing is scheduled.
            if (count >= 20) {
                baseView.findViewById<View>(R.id.ll_box).visibility = View.GONE
                boxTimer?.cancel()
                return
            }
            val countdown = boxReward?.countdown ?: 0
            val time = opt(countdown < 0, 0, countdown)
            // The countdown is rounded down to whole seconds and negated, e.g. countdown 12345
            // gives 12345 / 1000 * 1000 = 12000 and boxTime = -12000, so twelve ticks bring it
            // back to 0.
            boxTime = -(time / 1000 * 1000)
            startBoxTimer()
        } else {
            // Online, aroundBox returns the box state and BoxRewardRunnable gets the raw body
            // text.
            val request = ApiNet.instance.createRequest("/reward/home/aroundBox", null, "post")
            ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(
                    call: Call,
                    e: IOException
                ) {
                    e.printStackTrace()
                    ApiNet.instance.mHandler.post(HomeBoxFailureRunnable(this@HomeFragment))
                }

                override fun onResponse(
                    call: Call,
                    response: Response
                ) {
                    if (response.code != 200) {
                        LogUtils.e(
                            call.request().url,
                            call.request().headers,
                            response.code,
                            response.message
                        )
                        response.close()
                        ApiNet.instance.mHandler.post(
                            HomeBoxResponseFailureRunnable(response, this@HomeFragment)
                        )
                    } else {
                        val str = response.body?.string() ?: ""
                        LogUtils.e(
                            call.request().url,
                            call.request().headers,
                            str
                        )
                        ApiNet.instance.mHandler.post(
                            BoxRewardRunnable(str, this@HomeFragment)
                        )
                    }
                }
            })
        }
    }

    /**
     * Loads home balances on Dispatchers.Default, keeps only the entity's data, and then redraws
     * the balance texts.
     */
    fun initData() {
        launch {
            homeEntity = withContext(Dispatchers.Default) {
                HomeInitDataRequest().load()
            }.data
            refreshData()
        }
    }

    /**
     * Writes the diamond and red-packet balances; the red-packet text gets the 元 suffix appended.
     */
    fun refreshData() {
        tvDiamond.text = price(homeEntity?.diamondBalance)
        tvRedBag.text = price(homeEntity?.redPacketBalance) + "元"
    }

    /**
     * Safe to call repeatedly, because it first cancels any running timer, so onResume and
     * requestForBox never leave two timers ticking.
     */
    fun startBoxTimer() {
        boxTimer?.cancel()
        // With no box state yet there is nothing to count, so no timer is started.
        val boxReward = boxReward ?: return
        val count = boxReward.count ?: 0
        // Same 20-count cap as requestForBox, checked again because onResume calls this directly.
        if (count >= 20) {
            baseView.findViewById<View>(R.id.ll_box).visibility = View.GONE
            return
        }
        boxTimer = Timer()
        // The task runs on the Timer's own thread with no delay and then every 1000 ms, and it
        // hands each view update to a coroutine via launch.
        boxTimer?.schedule(object : TimerTask() {
            override fun run() {
                boxTime += 1000
                // Past 240000 the clock wraps to 0, e.g. it reaches 241000 and becomes 0, and that
                // tick shows no text because the next check needs a positive value.
                if (boxTime > 240000) {
                    boxTime = 0
                }
                // Every positive tick is a multiple of 1000 because the counter only changes in
                // steps of 1000, so the text is refreshed each second once the countdown has
                // passed zero.
                if (boxTime > 0 && boxTime % 1000 == 0) {
                    launch {
                        updateBoxTimerText()
                    }
                }
                // While the counter is still negative, each tick asks for the box view to be
                // hidden.
                if (boxTime < 0) {
                    launch {
                        hideBoxView()
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Finds and stores every view the fragment later touches, wires the click handlers, and starts
     * the barrage.
     */
    private fun setupView() {
        val frameLayout = baseView.findViewById<RelativeLayout>(R.id.fl_cover)
        val layoutParams = frameLayout.layoutParams
        (layoutParams as RelativeLayout.LayoutParams).topMargin = BarUtils.getStatusBarHeight().px2pxAuto(requireContext())
        frameLayout.layoutParams = layoutParams
        loadNetworkImage(baseView.findViewById(R.id.tv_wechat_0), Api.Image.signWechat)
        loadNetworkImage(baseView.findViewById(R.id.tv_wechat_1), Api.Image.signWechat)
        loadNetworkImage(baseView.findViewById(R.id.iv_red_bg), Api.Image.homeRedBag)
        // Both withdraw buttons send their own event and switch to tab index 3.
        baseView.findViewById<View>(R.id.cd_btn_withdraw).setOnClickListener {
            InitUtils.sendEvent("home_hongbaotixian")
            TabUtils.showIndex(3)
        }
        baseView.findViewById<View>(R.id.cd_btn_withdraw_1).setOnClickListener {
            InitUtils.sendEvent("home_zuanshitixian")
            TabUtils.showIndex(3)
        }

        loadNetworkImage(baseView.findViewById(R.id.iv_diamond), Api.Image.homeDiamond)
        loadNetworkImage(baseView.findViewById(R.id.iv_wechat), Api.Image.homeWechat)
        loadNetworkImage(baseView.findViewById(R.id.iv_wechat_bg), Api.Image.homeWechatBg)
        loadNetworkImage(baseView.findViewById(R.id.iv_box), Api.Image.homeBox)
        loadNetworkImage(baseView.findViewById(R.id.iv_center_bg), Api.Image.homeRedBag)
        val ivSwitch = baseView.findViewById<ImageView>(R.id.iv_barrage_switch)
        loadNetworkImage(ivSwitch, opt(barrageOpen, Api.Image.barrageOn, Api.Image.barrageOff))
        // Turning the barrage off pauses and hides it and sends an event; turning it on restarts
        // and shows it with no event. The icon is reloaded each time.
        ivSwitch.setOnClickListener {
            barrageOpen = !barrageOpen
            if (!barrageOpen) {
                mBarrageView.onPause()
                mBarrageView.visibility = View.GONE
                InitUtils.sendEvent("home_guandanmu")
            } else {
                mBarrageView.start()
                mBarrageView.visibility = View.VISIBLE
            }
            loadNetworkImage(ivSwitch, opt(barrageOpen, Api.Image.barrageOn, Api.Image.barrageOff))
        }
        mProgressView = baseView.findViewById(R.id.progress_home)
        mTvRedCount = baseView.findViewById(R.id.tv_red_count)
        mTvBox = baseView.findViewById(R.id.tv_box_time)
        tvRedBag = baseView.findViewById(R.id.tv_red_bag_money)
        tvDiamond = baseView.findViewById(R.id.tv_diamond_money)

        setupBarrageView()
        // Tapping the box opens the video reward dialog with the current box state, the zsbx scene
        // config and the live boxTime, with RoundRedHelper alerts held off until it is dismissed.
        baseView.findViewById<View>(R.id.ll_box).setOnClickListener {
            InitUtils.sendEvent("home_baoxiang")
            RoundRedHelper.canAlert = false
            val dialog = VideoDiamondDialog(requireContext(), boxReward, MyUser.adConfig?.scene?.zsbx, boxTime)
            dialog.resultCallback = AdInfoCallback(this@HomeFragment)
            dialog.setOnDismissListener {
                RoundRedHelper.canAlert = true
            }
            dialog.show()
        }
    }


    /**
     * Claims the box reward, sending the ad's showId and ecpm plus the round's beginAroundTime,
     * with empty-string or 0.0 defaults when they are missing.
     */
    fun requestForGetBoxReward(adInfo: ATAdInfo?) {
        val params = mapOf(
            "adId" to (adInfo?.showId ?: ""),
            "adrecourcePrice" to (adInfo?.ecpm ?: 0.0),
            "beginAroundTime" to (boxReward?.beginAroundTime ?: "")
        )
        if (!NetworkUtils.isConnected()) {
            val baseEntity = BaseEntity<Double>(-1, null, "当前网络不可用", false)
            if (baseEntity.code != 0) {
                ToastUtils.showShort(baseEntity.msg)
                return
            }
            // This branch resets the clock, reloads the box and then handles the reward entity in
            // a coroutine.
            boxTime = 0
            requestForBox()
            launch {
                handleBoxReward(this@HomeFragment, baseEntity)
            }
        } else {
            // Online, the claim goes to boxToReceive and every outcome is posted as one of the
            // three GetBoxReward runnables.
            val request = ApiNet.instance.createRequest("/reward/home/boxToReceive", params, "post")
            ApiNet.instance.mClient.newCall(request).enqueue(
                object : Callback {
                    override fun onFailure(
                        call: Call,
                        e: IOException
                    ) {
                        e.printStackTrace()
                        ApiNet.instance.mHandler.post(
                            GetBoxRewardNetErrorRunnable(this@HomeFragment)
                        )
                    }

                    override fun onResponse(
                        call: Call,
                        response: Response
                    ) {
                        if (response.code != 200) {
                            LogUtils.e(
                                call.request().url,
                                call.request().headers,
                                response.code,
                                response.message
                            )
                            response.close()
                            ApiNet.instance.mHandler.post(
                                GetBoxRewardResponseErrorRunnable(response, this@HomeFragment)
                            )
                        } else {
                            val str = response.body?.string() ?: ""
                            LogUtils.e(
                                call.request().url,
                                call.request().headers,
                                str
                            )
                            ApiNet.instance.mHandler.post(
                                GetBoxRewardResultRunnable(str, this@HomeFragment)
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * Configures the barrage view over barrageList and stores it in mBarrageView, which onResume,
     * onPause and onDestroy need to be set.
     */
    private fun setupBarrageView() {
        val view = baseView.findViewById<BarrageView>(R.id.barrage_view)
        // Builds one row view per barrage item; the cast throws if the data is null or not a
        // BarrageItemEntity.
        val itemFactory = { context: Context, data: Any?, position: Int ->
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_barrage, null)
            data as BarrageItemEntity
            itemView.findViewById<ImageView>(R.id.iv_head)
                .apply {
                    // A null or empty headImage falls back to the placeholder avatar image.
                    if (data.headImage?.isNotEmpty() == true) {
                        loadNetworkImage(this, data.headImage ?: "")
                    } else {
                        loadNetworkImage(this, Api.Image.withdrawHeadPlace)
                    }
                }
            itemView.findViewById<TextView>(R.id.tv_content)
                .apply {
                    text = data.barrageContent
                }
            itemView
        }
        view.setData(barrageList, itemFactory)
        // One line of barrage, items spaced 3000–4500 ms apart, each taking 6000 ms to animate.
        view.setDisplayLines(1)
        view.setMinIntervalTime(3000L)
        view.setMaxIntervalTime(4500L)
        view.setAnimationTime(6000L)
        view.start()
        mBarrageView = view
    }

    override fun getLayoutId() = R.layout.fragment_home

    override fun onResume() {
        super.onResume()
        // The embedded widget fragment is driven by hand, so each lifecycle call is passed on to
        // it when it exists.
        mIdpWidget?.fragment?.onResume()
        if (isShow) {
            RoundRedHelper.start()
            RoundRedHelper.canAlert = true
        }
        // Restarts counting from the preserved boxTime, so the countdown continues where onPause
        // stopped it.
        startBoxTimer()
        mBarrageView.onResume()
        LogUtils.e("onResume")
    }

    override fun onPause() {
        super.onPause()
        mIdpWidget?.fragment?.onPause()
        mBarrageView.onPause()
        RoundRedHelper.stop()
        // Only the timer stops; boxTime keeps its value for onResume.
        boxTimer?.cancel()
        RoundRedHelper.canAlert = false
        LogUtils.e("onPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        mBarrageView.onDestroy()
        mIdpWidget?.fragment?.onDestroy()
        // Tears down RoundRedHelper, which onViewCreated initialised with baseView.
        RoundRedHelper.deinit()
        boxTimer?.cancel()
        LogUtils.e("onDestroy")
    }

    /**
     * Passes the visibility hint on to the widget fragment unchanged.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mIdpWidget?.fragment?.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("setUserVisibleHint", "isVisibleToUser")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mIdpWidget?.fragment?.onHiddenChanged(hidden)
        // Records visibility for onResume; hiding stops RoundRedHelper and showing re-enables its
        // alerts and restarts it.
        isShow = !hidden
        if (hidden) {
            RoundRedHelper.stop()
        } else {
            RoundRedHelper.canAlert = true
            RoundRedHelper.start()
        }
        LogUtils.e("onHiddenChanged", "hidden")
    }
}
