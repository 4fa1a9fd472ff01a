/*
 * Shows a daily clock-in screen: a count of clock-in days, an ad-watch progress line and a list of
 * reward items, each drawn as either in progress or claimable. initData fetches home info and then
 * the clock-in list off the main thread. It keeps the watch-video flag and the SignEntity in
 * fields, and refreshData rebuilds the shared dataList that the adapter renders. Claiming an item
 * opens TaskAwardDialog, whose callback runs requestForReward; a successful claim calls initData
 * again so counts and item states are reloaded. onViewCreated must run before initData or
 * refreshData, since both use lateinit views and the adapter.
 */
package com.draroria.earnmore.tab

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.draroria.earnmore.dialog.SignRuleDialog
import com.draroria.earnmore.dialog.TaskAwardDialog
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeInfoEntity
import com.draroria.earnmore.entity.MultiListEntity
import com.draroria.earnmore.entity.SignEntity
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.ApiNet
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.TabUtils
import com.draroria.earnmore.utils.dp2pxAuto
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.parseEntity
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.px2pxAuto
import com.draroria.earnmore.utils.setRedPrice

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.jessyan.autosize.utils.AutoSizeUtils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class SignFragment : BaseFragment() {

    private lateinit var rcvSign: RecyclerView

    private lateinit var tvSignCount: TextView

    private lateinit var tvSignDay: TextView

    /**
     * Holds the data from the last clock-in response with code 0. It is null until then, and while
     * null refreshData shows 0 for every count and an empty list.
     */
    private var signEntity: SignEntity? = null

    /**
     * Taken from the home-info watchVideo flag only when the clock-in request also succeeds; it is
     * false when home info carried no data. It is passed to each TaskAwardDialog opened from the
     * list.
     */
    private var needWatchVideo = false

    /**
     * This same list instance is handed to the adapter in setupRecyclerView. refreshData therefore
     * edits it in place and then notifies, rather than giving the adapter a new list.
     */
    private val dataList: MutableList<MultiListEntity<SignEntity.ClockIn>> by lazy {
        mutableListOf<MultiListEntity<SignEntity.ClockIn>>()
    }

    /**
     * Created in setupRecyclerView. Calling refreshData before that throws for an uninitialized
     * lateinit property.
     */
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<MultiListEntity<SignEntity.ClockIn>, BaseViewHolder>

    override fun getLayoutId() = R.layout.fragment_sign

    /**
     * Loads the three header images, places the rule button, caches the text views and builds the
     * list. It does not request any data itself.
     */
    override fun onViewCreated(view: View) {

        val signBg = view.findViewById<ImageView>(R.id.iv_sign_bg)
        signBg.loadNetworkImage(Api.Image.signTopBg)

        view.findViewById<ImageView>(R.id.iv_sign_tag).loadNetworkImage(Api.Image.signRule)

        view.findViewById<ImageView>(R.id.iv_sign_day).loadNetworkImage(Api.Image.signDay)

        val llRight = view.findViewById<LinearLayout>(R.id.ll_right_btn)
        // The cast requires the button's parent to be a RelativeLayout. The margin is the status
        // bar height plus 10 dp, which puts the rule button below the status bar.
        val rightParams = llRight.layoutParams
        (rightParams as RelativeLayout.LayoutParams).topMargin =
            BarUtils.getStatusBarHeight().px2pxAuto(requireContext()) + 10.dp2pxAuto(requireContext())
        llRight.layoutParams = rightParams

        rcvSign = view.findViewById(R.id.rcv_sign)

        llRight.setOnClickListener {
            val signRuleDialog = SignRuleDialog(requireContext())
            signRuleDialog.show()
        }

        tvSignCount = view.findViewById(R.id.tv_sign_count)
        tvSignDay = view.findViewById(R.id.tv_sign_day)

        // The adapter has to exist before any refreshData call, including the one initData makes
        // between its two requests.
        setupRecyclerView()

    }

    /**
     * Runs the two requests in sequence inside one coroutine. The results are applied on the
     * calling context after each withContext returns, so the views are only touched outside
     * Dispatchers.Default.
     */
    fun initData() {
        launch {

            // execute() blocks, so both requests run on Dispatchers.Default and one after the
            // other. A non-200 status, no connection or a failed call becomes an entity with code
            // -1 instead of an exception.
            val homeInfoRespData = withContext(Dispatchers.Default) {
                if (!NetworkUtils.isConnected()) {
                    BaseEntity<HomeInfoEntity>(-1, null, "当前网络不可用", false)
                } else {
                    val request = ApiNet.instance.createRequest("/user/user/getIndexUser", null, "post")
                    val newCall = ApiNet.instance.mClient.newCall(request)
                    val response = try {
                        newCall.execute()// 当前线程开启网络请求，直到请求到达之前会一直阻塞当前线程，直到获取到服务器返回
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return@withContext BaseEntity<HomeInfoEntity>(-1, null, "网络请求错误", false)
                    }
                    if (response.code != 200) {
                        LogUtils.e(newCall.request().url, newCall.request().headers, response.code, response.message)
                        response.close()
                        BaseEntity<HomeInfoEntity>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
                    } else {
                        // string() reads the whole body and closes it. A missing body becomes
                        // empty text before parsing.
                        val text = response.body?.string() ?: ""
                        LogUtils.e(newCall.request().url, newCall.request().headers, text)
                        parseEntity<HomeInfoEntity>(
                            text,
                            GsonUtils.getType(BaseEntity::class.java, HomeInfoEntity::class.java)
                        )
                    }
                }
            }

            // Redraws with whatever signEntity holds now, before the clock-in list is fetched. On
            // the first load that means zeros and an empty list.
            refreshData()

            val signResp = withContext(Dispatchers.Default) {
                if (!NetworkUtils.isConnected()) {
                    BaseEntity<SignEntity>(-1, null, "当前网络不可用", false)
                } else {
                    val request = ApiNet.instance.createRequest("/reward/task/getClockInList", null, "post")
                    val newCall = ApiNet.instance.mClient.newCall(request)
                    val response = try {
                        newCall.execute()// 当前线程开启网络请求，直到请求到达之前会一直阻塞当前线程，直到获取到服务器返回
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return@withContext BaseEntity<SignEntity>(-1, null, "网络请求错误", false)
                    }
                    if (response.code != 200) {
                        LogUtils.e(newCall.request().url, newCall.request().headers, response.code, response.message)
                        response.close()
                        BaseEntity<SignEntity>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
                    } else {
                        val text = response.body?.string() ?: ""
                        LogUtils.e(newCall.request().url, newCall.request().headers, text)
                        parseEntity<SignEntity>(
                            text,
                            GsonUtils.getType(BaseEntity::class.java, SignEntity::class.java)
                        )
                    }
                }
            }

            // Only code 0 changes state. On any other code the previous signEntity and
            // needWatchVideo are kept, and only the message is toasted.
            if (signResp.code == 0) {
                needWatchVideo = homeInfoRespData.data?.watchVideo ?: false
                signEntity = signResp.data

                refreshData()
            } else {
                ToastUtils.showShort(signResp.msg ?: "网络请求错误")
            }

        }
    }

    /**
     * Rebuilds both header texts and the list from signEntity. Items with state 1 get view type 1,
     * the claimable layout with a finish button, and every other state gets type 0. Null entries
     * are dropped, so states [1, 0, null, 2] give types [1, 0, 0]. The whole list is redrawn, and
     * TabUtils.refreshTags runs after every rebuild.
     */
    private fun refreshData() {
        tvSignDay.text = (signEntity?.clockInDay ?: 0).toString()
        // For example, watchCount 2 and watchSumCount 5 produce (观看广告2/5). A missing entity shows
        // 0/0.
        tvSignCount.text = "今日打卡进度：(观看广告${signEntity?.watchCount ?: 0}/${signEntity?.watchSumCount ?: 0})"
        dataList.clear()
        signEntity?.clockInList?.forEach {
            if (it == null) return@forEach
            if (it.state == 1) {
                dataList.add(MultiListEntity(1, it))
            } else {
                dataList.add(MultiListEntity(0, it))
            }
        }
        mAdapter.notifyDataSetChanged()
        TabUtils.refreshTags()
    }

    /**
     * Maps view type 0 and view type 1 to separate layouts. Both types read clockInDay from the
     * fragment's signEntity at bind time, so a rebind after refreshData shows the new day count.
     */
    private fun setupRecyclerView() {
        mAdapter = object : BaseMultiItemQuickAdapter<MultiListEntity<SignEntity.ClockIn>, BaseViewHolder>(dataList) {
            init {
                addItemType(0, R.layout.item_sign_item)
                addItemType(1, R.layout.item_sign_item_success)
            }

            override fun convert(holder: BaseViewHolder, item: MultiListEntity<SignEntity.ClockIn>) {
                val mData = item.item
                when (item.itemType) {
                    0 -> {
                        // isFull is true only when clockInDay is strictly greater than the item's
                        // times. opt then picks between the target and the day count for the count
                        // text, according to isFull.
                        val isFull = (signEntity?.clockInDay ?: 0) > (mData?.times ?: 0)
                        val times = opt(isFull, mData?.times ?: 0, signEntity?.clockInDay ?: 0)
                        holder.getView<ImageView>(R.id.iv_red_bg).loadNetworkImage(Api.Image.signCouponBg)
                        holder.getView<TextView>(R.id.tv_money).setRedPrice(mData?.reward.price())
                        holder.setText(R.id.tv_title, mData?.text ?: "")
                            .setText(R.id.tv_count, "$times/${mData?.times ?: 0}")

                        val cardProgress = holder.getView<CardView>(R.id.cd_progress)
                        val layoutParams = cardProgress.layoutParams
                        // The bar width is 234 dp scaled by clockInDay / times, and a null times
                        // counts as 1. For example, day 3 of a 7-day item gives 234 × 3 / 7 ≈
                        // 100.3 dp. The ratio is not clamped.
                        layoutParams.width = AutoSizeUtils.dp2px(
                            context,
                            234F * ((signEntity?.clockInDay ?: 0).toFloat() / (mData?.times ?: 1))
                        )
                        cardProgress.layoutParams = layoutParams
                    }
                    1 -> {
                        // Uses the same count choice as type 0. Here the current count and the
                        // "/times" part go into two separate text views.
                        val isFull = (signEntity?.clockInDay ?: 0) > (mData?.times ?: 0)
                        val times = opt(isFull, mData?.times ?: 0, signEntity?.clockInDay ?: 0)
                        holder.getView<ImageView>(R.id.iv_red_bg).loadNetworkImage(Api.Image.signCouponBg)
                        holder.getView<ImageView>(R.id.iv_sign_wechat).loadNetworkImage(Api.Image.signWechat)
                        holder.setText(R.id.tv_title, mData?.text ?: "")
                            .setText(R.id.tv_count_first, times.toString())
                            .setText(R.id.tv_count_last, "/${mData?.times ?: 0}")
                        holder.getView<TextView>(R.id.tv_money).setRedPrice(mData?.reward.price())
                        // Each bind sets a fresh listener that captures this item. The dialog's
                        // callback passes its boolean and ad info straight to requestForReward.
                        holder.getView<View>(R.id.cd_btn_finish).setOnClickListener {
                            val taskAwardDialog = TaskAwardDialog(requireContext(), mData, MyUser.adConfig?.scene?.dk)
                            taskAwardDialog.needWatchVideo = needWatchVideo
                            taskAwardDialog.allCallback = { type, adInfo -> requestForReward(type, mData, adInfo) }
                            taskAwardDialog.show()
                        }
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
        }
        rcvSign.adapter = mAdapter
        rcvSign.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
    }

    /**
     * Claims a clock-in reward through one of two endpoints and reloads the screen on success.
     * Every other outcome ends in a toast with the failure message, and no state is changed.
     */
    fun requestForReward(isAll: Boolean, clockIn: SignEntity.ClockIn, adInfo: ATAdInfo?) {
        // Type 2 is sent only when isAll is true and ad info is present; it adds the ad's showId
        // and ecpm. In every other case, type 1 without ad fields goes to the portion endpoint.
        if (isAll && adInfo != null) {
            val map = mapOf(
                "adId" to adInfo.showId,
                "adrecourcePrice" to adInfo.ecpm,
                "rewardTaskId" to (clockIn.id ?: 0),
                "rewardTaskType" to 2
            )
            // With no connection, no request is made and the network-unavailable text is toasted.
            if (!NetworkUtils.isConnected()) {
                val entity = BaseEntity<Any>(-1, null, "当前网络不可用", false)
                if (entity.code == 0) {
                    initData()
                } else {
                    ToastUtils.showShort(entity.msg)
                }
            } else {
                val request = ApiNet.instance.createRequest("/reward/to/getTaskToReceive", map, "post")
                // enqueue returns at once, and the callbacks run on an OkHttp thread. Results are
                // therefore posted through mHandler before any toast or initData call.
                ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        ApiNet.instance.mHandler.post {
                            val entity = BaseEntity<Any>(-1, null, "网络请求错误", false)
                            if (entity.code == 0) {
                                initData()
                            } else {
                                ToastUtils.showShort(entity.msg)
                            }
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.code != 200) {
                            LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                            // Closing the response releases the connection, because the body is
                            // never read on this path.
                            response.close()
                            ApiNet.instance.mHandler.post {
                                val entity = BaseEntity<Any>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
                                if (entity.code == 0) {
                                    initData()
                                } else {
                                    ToastUtils.showShort(entity.msg)
                                }
                            }
                        } else {
                            // The body is read here, before posting, since string() blocks and can
                            // consume the body only once.
                            val text = response.body?.string() ?: ""
                            LogUtils.e(call.request().url, call.request().headers, text)

                            ApiNet.instance.mHandler.post {
                                val entity = parseEntity<Any>(
                                    text,
                                    GsonUtils.getType(BaseEntity::class.java, Any::class.java)
                                )

                                // A success reloads the whole screen through initData, so the day
                                // count and item states match the server after the claim.
                                if (entity.code == 0) {
                                    initData()
                                } else {
                                    ToastUtils.showShort(entity.msg)
                                }
                            }
                        }
                    }
                })
            }
        } else {
            // This map carries only the task id and type 1; the ad fields are left out.
            val map = mapOf(
                "rewardTaskId" to (clockIn.id ?: 0),
                "rewardTaskType" to 1
            )
            // As in the ad branch, a missing connection only produces a toast and sends nothing.
            if (!NetworkUtils.isConnected()) {
                val entity = BaseEntity<Any>(-1, null, "当前网络不可用", false)
                if (entity.code == 0) {
                    initData()
                } else {
                    ToastUtils.showShort(entity.msg)
                }
            } else {
                val request = ApiNet.instance.createRequest("/reward/to/getPortionToReceive", map, "post")
                // Handled exactly like the type 2 call: non-200 codes and IO failures become
                // toasts, and a parsed code 0 triggers initData.
                ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        ApiNet.instance.mHandler.post {
                            val entity = BaseEntity<Any>(-1, null, "网络请求错误", false)
                            if (entity.code == 0) {
                                initData()
                            } else {
                                ToastUtils.showShort(entity.msg)
                            }
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.code != 200) {
                            LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                            response.close()
                            ApiNet.instance.mHandler.post {
                                val entity = BaseEntity<Any>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
                                if (entity.code == 0) {
                                    initData()
                                } else {
                                    ToastUtils.showShort(entity.msg)
                                }
                            }
                        } else {
                            // Read and logged on the callback thread; parsing and the result check
                            // happen after the post.
                            val text = response.body?.string() ?: ""
                            LogUtils.e(call.request().url, call.request().headers, text)

                            ApiNet.instance.mHandler.post {
                                val entity = parseEntity<Any>(
                                    text,
                                    GsonUtils.getType(BaseEntity::class.java, Any::class.java)
                                )

                                // Any code other than 0 in the parsed body shows the server's
                                // message instead of reloading.
                                if (entity.code == 0) {
                                    initData()
                                } else {
                                    ToastUtils.showShort(entity.msg)
                                }
                            }
                        }
                    }
                })
            }
        }
    }

}
