/*
 * Runs the task tab. It shows a header card for the video task, then one row per daily task from
 * the server, plus the red-bag and diamond balances. initData loads home info, the task list and
 * the balance one after another off the main thread, then calls refreshData, which rebuilds
 * dataList and rebinds the adapter. Watching a reward video or claiming a finished task sends an
 * OkHttp request whose callbacks post back through mHandler. On success they play AnimaUtils, then
 * call refreshData and initData again. The shared seconds counter, advanced by startTimer, decides
 * whether the header's watch button, disabled button or countdown text is shown.
 */
package com.draroria.earnmore.tab

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anythink.core.api.ATAdInfo
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.dialog.TaskAwardDialog
import com.draroria.earnmore.entity.BalanceEntity
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.MultiListEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.entity.TaskEntity
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.ApiNet
import com.draroria.earnmore.utils.AnimaUtils
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.TabUtils
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.parseEntity
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.px2pxAuto
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.utils.AutoSizeUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class TaskFragment : BaseFragment() {

    private val tempJson =
        "{\"text\":\"观看视频得钻石，无门槛，秒到账\",\"times\":20,\"dayTaskList\":[{\"id\":1,\"text\":\"领取转圈红包10个\",\"times\":10,\"doneTimes\":0,\"reward\":0.50,\"state\":0},{\"id\":2,\"text\":\"领取转圈红包20个\",\"times\":20,\"doneTimes\":0,\"reward\":0.80,\"state\":0},{\"id\":3,\"text\":\"领取转圈红包30个\",\"times\":30,\"doneTimes\":0,\"reward\":1.00,\"state\":0},{\"id\":4,\"text\":\"领取转圈红包50个\",\"times\":50,\"doneTimes\":0,\"reward\":1.20,\"state\":0},{\"id\":5,\"text\":\"领取转圈红包100个\",\"times\":100,\"doneTimes\":0,\"reward\":1.50,\"state\":0},{\"id\":6,\"text\":\"点击转圈“全部要”按钮1次\",\"times\":1,\"doneTimes\":0,\"reward\":0.50,\"state\":0},{\"id\":7,\"text\":\"点击转圈“全部要”按钮3次\",\"times\":3,\"doneTimes\":0,\"reward\":0.80,\"state\":0},{\"id\":8,\"text\":\"点击转圈“全部要”按钮5次\",\"times\":5,\"doneTimes\":0,\"reward\":1.00,\"state\":0},{\"id\":9,\"text\":\"点击转圈“全部要”按钮8次\",\"times\":8,\"doneTimes\":0,\"reward\":1.20,\"state\":0},{\"id\":10,\"text\":\"点击转圈“全部要”按钮10次\",\"times\":10,\"doneTimes\":0,\"reward\":1.50,\"state\":0},{\"id\":11,\"text\":\"看钻石视频1次\",\"times\":1,\"doneTimes\":0,\"reward\":0.50,\"state\":0},{\"id\":12,\"text\":\"看钻石视频3次\",\"times\":3,\"doneTimes\":0,\"reward\":0.80,\"state\":0},{\"id\":13,\"text\":\"看钻石视频5次\",\"times\":5,\"doneTimes\":0,\"reward\":1.00,\"state\":0},{\"id\":14,\"text\":\"看钻石视频8次\",\"times\":8,\"doneTimes\":0,\"reward\":1.20,\"state\":0},{\"id\":15,\"text\":\"看钻石视频10次\",\"times\":10,\"doneTimes\":0,\"reward\":1.50,\"state\":0}],\"diamondCount\":0}"
    /**
     * Backing list handed to the adapter by reference, so refreshData clears and refills it in
     * place and then notifies the adapter instead of replacing it.
     */
    private val dataList: MutableList<MultiListEntity<Any>> = mutableListOf()

    /**
     * Last task data the server answered with code 0. initData keeps the old value when a fetch
     * fails, so the list shows stale data rather than going empty.
     */
    private var taskEntity: TaskEntity? = null
    /**
     * Last balance the server answered with code 0. It feeds the two balance labels in
     * refreshData.
     */
    private var balanceEntity: BalanceEntity? = null
    /**
     * Copied from the home info on every initData and passed to each TaskAwardDialog.
     */
    private var needWatchVideo = false

    /**
     * Only one countdown timer is kept. startTimer cancels the old one before creating the next.
     */
    private var timer: Timer? = null
    /**
     * Weak reference to the countdown TextView of the most recently bound header row, so the timer
     * can update the text without a full rebind and without holding the view.
     */
    internal var weakTvTimer: WeakReference<TextView>? = null
    /**
     * Seconds elapsed in the video cooldown. 0 means no countdown; 1 to 60 means the countdown is
     * running and the header shows 60 minus this value.
     */
    internal var seconds = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_task
    }

    /**
     * Set in onViewCreated. Calling refreshData before that throws, because a lateinit property is
     * read before it is assigned.
     */
    internal lateinit var mAdapter: BaseMultiItemQuickAdapter<MultiListEntity<Any>, BaseViewHolder>

    override fun onViewCreated(view: View) {
        baseView.findViewById<ImageView>(R.id.tv_wechat_0).loadNetworkImage(Api.Image.signWechat)
        baseView.findViewById<ImageView>(R.id.tv_wechat_1).loadNetworkImage(Api.Image.signWechat)

        // Both withdraw buttons switch the tab host to index 3.
        baseView.findViewById<View>(R.id.cd_btn_withdraw).setOnClickListener {
            TabUtils.showIndex(3)
        }
        baseView.findViewById<View>(R.id.cd_btn_withdraw_1).setOnClickListener {
            TabUtils.showIndex(3)
        }

        baseView.findViewById<ImageView>(R.id.iv_red_bg).loadNetworkImage(Api.Image.homeRedBag)
        baseView.findViewById<ImageView>(R.id.iv_diamond).loadNetworkImage(Api.Image.homeDiamond)
        baseView.findViewById<ImageView>(R.id.iv_left_line).loadNetworkImage(Api.Image.taskLeftLine)
        baseView.findViewById<ImageView>(R.id.iv_right_line).loadNetworkImage(Api.Image.taskRightLine)

        // Sizes the top spacer to the status bar height, converted through px2pxAuto, so content
        // starts below the bar.
        baseView.findViewById<View>(R.id.v_top_status).apply {
            val params = layoutParams
            params.height = BarUtils.getStatusBarHeight().px2pxAuto(requireContext())
            layoutParams = params
        }

        baseView.findViewById<RecyclerView>(R.id.rcv_task)
            .apply {
                // Type 0 is the single video-task header row and type 1 is one daily task.
                // refreshData decides which items get which type.
                mAdapter = object : BaseMultiItemQuickAdapter<MultiListEntity<Any>, BaseViewHolder>(dataList) {

                    init {
                        addItemType(0, R.layout.item_task_rcv)
                        addItemType(1, R.layout.item_task_rcv_other)
                    }

                    override fun convert(holder: BaseViewHolder, item: MultiListEntity<Any>) {
                        when (item.itemType) {
                            0 -> {
                                // Remaining video watches for today, with times defaulting to 1
                                // and diamondCount to 0 when data is missing. For example, times
                                // 20 and diamondCount 5 give 15.
                                val availableTimes = (taskEntity?.times ?: 1) - (taskEntity?.diamondCount ?: 0)
                                holder
                                    .getView<ImageView>(R.id.iv_task_wechat_green)
                                    .loadNetworkImage(Api.Image.taskWechat)
                                // The disabled button and countdown text are shown only while
                                // seconds is above 0. The normal button is hidden during the
                                // countdown or when no watches remain.
                                holder
                                    .setGone(R.id.cd_btn_disable, seconds == 0)
                                    .setGone(R.id.cd_btn_normal, (seconds > 0 || availableTimes == 0))
                                    .setGone(R.id.tv_timer, seconds == 0)

                                // Refreshed on every bind, so the timer always writes to the view
                                // currently on screen.
                                weakTvTimer = WeakReference(holder.getView(R.id.tv_timer))

                                holder.getView<View>(R.id.cd_btn_normal)
                                    .setOnClickListener {
                                        watchVideoAction()
                                    }
                                holder
                                    .setText(R.id.tv_title, taskEntity?.text ?: "")
                                    .setText(R.id.tv_count, "今日剩余次数${availableTimes}次")

                                val cardProgress = holder.getView<CardView>(R.id.cd_progress)
                                val layoutParams = cardProgress.layoutParams
                                // Progress bar width is 219dp scaled by the remaining share. With
                                // 15 of 20 left that is 219 × 0.75 = 164.25dp, converted to
                                // pixels.
                                layoutParams.width =
                                    AutoSizeUtils.dp2px(
                                        context,
                                        219f * (availableTimes / (taskEntity?.times ?: 1).toFloat())
                                    )
                                cardProgress.layoutParams = layoutParams
                            }
                            1 -> {
                                // Type 1 rows are built by refreshData from TaskEntity.DayTask
                                // objects, so this cast holds for every row of that type.
                                val entity = item.item as TaskEntity.DayTask
                                holder
                                    .getView<ImageView>(R.id.iv_task_wechat_green)
                                    .loadNetworkImage(Api.Image.taskWechat)
                                holder
                                    .getView<ImageView>(R.id.iv_wechat_small)
                                    .loadNetworkImage(Api.Image.withdrawWechat)
                                holder
                                    .getView<ImageView>(R.id.iv_red_bag)
                                    .loadNetworkImage(Api.Image.homeRedBag)
                                // State 0 shows the go button and state 1 shows the claim button.
                                // Any other state hides both.
                                holder
                                    .setGone(R.id.cd_btn_normal, entity.state != 0)
                                    .setGone(R.id.cd_btn_finish, entity.state != 1)

                                holder.getView<View>(R.id.cd_btn_normal)
                                    .setOnClickListener {
                                        // rewardType 2 or 3 sends the user to tab 0, and 4 starts
                                        // the reward video here. Other values do nothing.
                                        if (entity.rewardType == 2 || entity.rewardType == 3) {
                                            TabUtils.showIndex(0)
                                        } else if (entity.rewardType == 4) {
                                            watchVideoAction()
                                        }
                                    }
                                holder.getView<View>(R.id.cd_btn_finish)
                                    .setOnClickListener {
                                        // The claim dialog gets the rw ad scene and this
                                        // fragment's needWatchVideo flag. Its callback reports
                                        // whether the full reward was chosen, together with the ad
                                        // info, and that goes to requestForReward.
                                        TaskAwardDialog(
                                            requireContext(),
                                            entity,
                                            MyUser.adConfig?.scene?.rw,
                                        ).apply {
                                            needWatchVideo = this@TaskFragment.needWatchVideo
                                            allCallback = { isAll, adInfo ->
                                                requestForReward(isAll, entity, adInfo)
                                            }
                                        }.show()
                                    }
                                // The done count is capped at the target. For example, doneTimes
                                // 12 with times 10 shows 10/10.
                                holder
                                    .setText(R.id.tv_title, entity.text ?: "")
                                    .setText(R.id.tv_count, "${min(entity.doneTimes ?: 0, entity.times ?: 0)}/${entity.times ?: 0}")
                                    .setText(R.id.tv_money, "x${entity.reward.price()}元")

                                val cardProgress = holder.getView<CardView>(R.id.cd_progress)
                                val layoutParams = cardProgress.layoutParams
                                // Row progress is 53dp times the capped fraction. Done 3 of 5
                                // gives 53 × 0.6 = 31.8dp, and a missing times divides by 1.
                                layoutParams.width =
                                    AutoSizeUtils.dp2px(
                                        context,
                                        53f *
                                                ((min(entity.doneTimes ?: 0, entity.times ?: 0) / (entity.times ?: 1).toFloat()))
                                    )
                                cardProgress.layoutParams = layoutParams
                            }
                        }
                    }
                }
            }
            .apply {
                // Vertical, non-reversed list. The adapter is attached only after mAdapter has
                // been created in the first apply block.
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                adapter = mAdapter
            }
    }

    /**
     * Plays a reward video with the lyb scene. When a completed ad is reported, it asks the server
     * to grant diamonds for it.
     */
    private fun watchVideoAction() {
        MyUser.adConfig?.scene?.lyb.let { scene ->
            TDADUtils.openRewardVideoAd(scene) {
                // A null ad info means the video was not watched through, so only a toast is shown
                // and no request is sent.
                if (it == null)
                    ToastUtils.showShort("跳过，无法获得奖励")
                else {
                    // The ad's show id and eCPM are sent so the server can credit the viewing.
                    val params = mapOf(
                        "adId" to it.showId,
                        "adrecourcePrice" to it.ecpm,
                    )
                    // When offline, a local result with code -1 is built, so only its message is
                    // shown as a toast and no request is made.
                    if (!NetworkUtils.isConnected()) {
                        val result = BaseEntity<RewardResultEntity>(-1, null, "当前网络不可用", false)
                        if (result.code != 0)
                            ToastUtils.showShort(result.msg)
                        else
                            AnimaUtils.start(
                                null,
                                null,
                                null,
                                result.data?.allDiamond,
                                baseView.findViewById(R.id.iv_diamond),
                                baseView.findViewById(R.id.rl_diamond),
                            ) {
                                refreshData()
                                initData()
                            }
                    } else {
                        val request = ApiNet.instance.createRequest("/reward/to/getToDiamond", params, "post")
                        // Callbacks run on an OkHttp thread, so every view or toast call is posted
                        // through mHandler.
                        // WatchVideoCallback also restarts the 60 s wait once the data is back.
                        ApiNet.instance.mClient.newCall(request).enqueue(WatchVideoCallback(this@TaskFragment))
                    }
                }
            }
        }
    }

    /**
     * Fetches home info, tasks and balance in sequence, each on Dispatchers.Default, then applies
     * them. When complete is given it replaces the refreshData call, so the caller must redraw.
     */
    fun initData(complete: (() -> Unit)? = null) {
        launch {
            val home = withContext(Dispatchers.Default) {
                fetchHomeInfo()
            }
            val resultTask = withContext(Dispatchers.Default) {
                fetchDayTasks()
            }
            val resultBalance = withContext(Dispatchers.Default) {
                fetchBalance()
            }
            // Unlike the other two results, this flag is read even when the home fetch failed and
            // then falls back to false.
            needWatchVideo = home.data?.watchVideo ?: false
            if (resultTask.code == 0)
                taskEntity = resultTask.data
            if (resultBalance.code == 0)
                balanceEntity = resultBalance.data

            if (complete == null)
                refreshData()
            else
                complete()
        }
    }

    /**
     * Claims a finished daily task. With isAll and an ad, it requests the full reward (red bag and
     * diamonds) backed by the ad. Otherwise it requests the portion reward, which only animates
     * the red bag.
     */
    internal fun requestForReward(
        isAll: Boolean,
        task: TaskEntity.DayTask,
        adInfo: ATAdInfo?,
    ) {
        // Both conditions are needed: the full claim requires the ad's show id and eCPM in the
        // request.
        if (isAll && adInfo != null) {
            val params = mapOf(
                "adId" to adInfo.showId,
                "adrecourcePrice" to adInfo.ecpm,
                "rewardTaskId" to (task.id ?: 0),
                "rewardTaskType" to 1,
            )

            // Offline, the same local failure result is built, so the user only sees its message.
            if (!NetworkUtils.isConnected()) {
                val result = BaseEntity<RewardResultEntity>(-1, null, "当前网络不可用", false)
                if (result.code != 0)
                    ToastUtils.showShort(result.msg)
                else
                    AnimaUtils.start(
                        result.data?.allRed,
                        baseView.findViewById(R.id.iv_red_bg),
                        baseView.findViewById(R.id.rl_red),
                        result.data?.allDiamond,
                        baseView.findViewById(R.id.iv_diamond),
                        baseView.findViewById(R.id.rl_diamond),
                    ) {
                        refreshData()
                        initData()
                    }
            } else {
                val request = ApiNet.instance.createRequest("/reward/to/getTaskToReceive", params, "post")
                ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
                    // On network failure the list is redrawn from the current data so the rows
                    // reflect the unchanged state.
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        ApiNet.instance.mHandler.post {
                            refreshData()
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Non-200 responses are logged and closed. The status message is then
                        // shown on the main thread.
                        if (response.code != 200) {
                            LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                            response.close()
                            ApiNet.instance.mHandler.post {
                                ToastUtils.showShort(response.message)
                                refreshData()
                            }
                        } else {
                            // The body is read here on the OkHttp thread, before posting, so the
                            // blocking read never runs on the main thread. A missing body becomes
                            // an empty string.
                            val body = response.body?.string() ?: ""
                            LogUtils.e(call.request().url, call.request().headers, body)
                            ApiNet.instance.mHandler.post {
                                val result = parseEntity<RewardResultEntity>(
                                    body,
                                    GsonUtils.getType(BaseEntity::class.java, RewardResultEntity::class.java)
                                )
                                // Code 0 plays the red-bag and diamond animations toward their
                                // balance views. Only after they finish is the list redrawn and
                                // the data reloaded from the server.
                                if (result.code != 0)
                                    ToastUtils.showShort(result.msg)
                                else
                                    AnimaUtils.start(
                                        result.data?.allRed,
                                        baseView.findViewById(R.id.iv_red_bg),
                                        baseView.findViewById(R.id.rl_red),
                                        result.data?.allDiamond,
                                        baseView.findViewById(R.id.iv_diamond),
                                        baseView.findViewById(R.id.rl_diamond),
                                    ) {
                                        refreshData()
                                        initData()
                                    }
                            }
                        }
                    }
                })
            }
        } else {
            // The portion claim sends only the task id and type, with no ad data.
            val params = mapOf(
                "rewardTaskId" to (task.id ?: 0),
                "rewardTaskType" to 1,
            )

            if (!NetworkUtils.isConnected()) {
                val result = BaseEntity<RewardResultEntity>(-1, null, "当前网络不可用", false)
                if (result.code != 0)
                    ToastUtils.showShort(result.msg)
                else
                    AnimaUtils.start(
                        result.data?.portionReward,
                        baseView.findViewById(R.id.iv_red_bg),
                        baseView.findViewById(R.id.rl_red),
                    ) {
                        refreshData()
                        initData()
                    }
            } else {
                // Callback handling mirrors the full claim, except that only portionReward is
                // animated into the red-bag view.
                val request = ApiNet.instance.createRequest("/reward/to/getPortionToReceive", params, "post")
                ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        ApiNet.instance.mHandler.post {
                            refreshData()
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.code != 200) {
                            LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                            response.close()
                            ApiNet.instance.mHandler.post {
                                ToastUtils.showShort(response.message)
                                refreshData()
                            }
                        } else {
                            val body = response.body?.string() ?: ""
                            LogUtils.e(call.request().url, call.request().headers, body)
                            ApiNet.instance.mHandler.post {
                                val result = parseEntity<RewardResultEntity>(
                                    body,
                                    GsonUtils.getType(BaseEntity::class.java, RewardResultEntity::class.java)
                                )
                                if (result.code != 0)
                                    ToastUtils.showShort(result.msg)
                                else
                                    AnimaUtils.start(
                                        result.data?.portionReward,
                                        baseView.findViewById(R.id.iv_red_bg),
                                        baseView.findViewById(R.id.rl_red),
                                    ) {
                                        refreshData()
                                        initData()
                                    }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Rebuilds the rows from the current fields: one header item first, then a row for each
     * non-null day task in server order.
     */
    internal fun refreshData() {
        dataList.clear()
        // The header carries 0 as a payload. Its binding reads taskEntity and seconds directly
        // instead.
        dataList.add(MultiListEntity(0, 0))
        taskEntity?.dayTaskList?.forEach { dayTask ->
            if (dayTask != null)
                dataList.add(MultiListEntity(1, dayTask))
        }

        // Missing balances go through price() as null. The red-bag label gets a currency suffix
        // and the diamond label does not.
        baseView.findViewById<TextView>(R.id.tv_red_bag_money).text =
            balanceEntity?.redPacketBalance.price() + "元"
        baseView.findViewById<TextView>(R.id.tv_diamond_money).text =
            balanceEntity?.diamondBalance.price()

        // A full rebind is used because the header depends on seconds and taskEntity, which are
        // not part of the item data.
        mAdapter.notifyDataSetChanged()
        // Lets the tab bar update its badges after balances or task states change.
        TabUtils.refreshTags()
    }

    // Counts the 60 second cooldown of the video task once per second
    internal fun startTimer() {
        // Cancelling first keeps two timers from both incrementing seconds. seconds itself is not
        // reset here, so a restart continues from its current value.
        timer?.cancel()
        // Delay 0 and period 1000 ms make the first tick fire at once. Starting from 0, the text
        // shows 59 right away and 0 after 60 ticks.
        timer = Timer().apply {
            schedule(
                object : TimerTask() {
                    override fun run() {
                        // Runs on the Timer's own thread, so view work is handed to launch rather
                        // than done here.
                        seconds++
                        if (seconds > 60) {
                            // On the 61st tick the timer stops and seconds returns to 0. The
                            // adapter rebind then shows the normal watch button again and hides
                            // the countdown.
                            timer?.cancel()
                            seconds = 0

                            launch {
                                mAdapter.notifyDataSetChanged()
                            }
                        } else
                            launch {
                                // Only the countdown text changes each second. The weak reference
                                // yields null if the view is gone, and the update is then skipped.
                                weakTvTimer?.get()?.text = "${60 - seconds}"
                            }
                    }
                }, 0, 1000
            )
        }
    }
}
