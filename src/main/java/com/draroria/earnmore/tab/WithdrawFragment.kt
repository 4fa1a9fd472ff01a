/*
 * Runs the withdrawal screen. It shows a user header, two three-column grids of withdrawal options
 * (diamond and red packet), progress toward the selected option's conditions, and a submit button.
 * onViewCreated binds every lateinit view and builds both adapters over mDiamondList and mRedList.
 * initData then fetches the withdraw info with OkHttp, posts the result to ApiNet's handler,
 * stores it in info and calls refreshData, so it must not run before onViewCreated. At most one
 * item across both lists is selected. refreshDiamondInfo and refreshRedInfo write a disableReason
 * onto that item, and withdrawAction reads it before sending the withdrawal request.
 */
package com.draroria.earnmore.tab

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.dialog.LoadingDialog
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.dialog.WithdrawSuccessDialog
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.WithdrawInfoEntity
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.tab.adapter.WithdrawAdapter
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.ApiNet
import com.draroria.earnmore.utils.dp2pxAuto
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.parseEntity
import com.draroria.earnmore.utils.price
import com.draroria.earnmore.utils.px2pxAuto
import java.io.IOException
import kotlin.math.min
import me.jessyan.autosize.utils.AutoSizeUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Fragment whose layout holds two copies of one section layout (layout_diamond and
 * layout_red_bag), a header and a bottom submit area.
 */
class WithdrawFragment: BaseFragment() {

    /**
     * Null stands for "no data"; every reader falls back to 0.0, 0 or an empty list, so the page
     * still renders an empty state.
     */
    internal var info: WithdrawInfoEntity? = null // 当前页面所有的数据

    /**
     * Header views bound in setupTopView and written only by refreshUserInfo.
     */
    private lateinit var ivHead: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvLevel: TextView

    /**
     * Adapter built in setupDiamondView over mDiamondList; notified by hand after every change to
     * the list or to an item's isSelected.
     */
    private lateinit var mDiamondAdapter: WithdrawAdapter
    /**
     * A val list that is refilled in place, never reassigned; the click handlers index into it by
     * adapter position.
     */
    private val mDiamondList = mutableListOf<WithdrawInfoEntity.Item>()
    /**
     * The diamond section views below are bound in setupDiamondView and updated by refreshData and
     * refreshDiamondInfo.
     */
    private lateinit var tvDiamondMoney: TextView
    private lateinit var tvDiamondMemo: TextView
    private lateinit var tvMemoDiamondTitle: TextView
    private lateinit var cdProgressDiamond: CardView
    private lateinit var tvProgressDiamond: TextView

    /**
     * Same roles as the diamond adapter and list, for red-packet options; bound in
     * setupRedBagView.
     */
    private lateinit var mRedAdapter: WithdrawAdapter
    private val mRedList = mutableListOf<WithdrawInfoEntity.Item>()
    /**
     * Red section views, updated by refreshData and refreshRedInfo.
     */
    private lateinit var tvRedMoney: TextView
    private lateinit var tvRedMemo: TextView
    private lateinit var tvMemoRedTitle: TextView
    private lateinit var cdProgressRed: CardView
    private lateinit var tvProgressRed: TextView

    override fun getLayoutId() = R.layout.fragment_withdraw

    /**
     * Binds all lateinit fields; refreshData, refreshUserInfo and the refresh*Info methods would
     * throw if called before this. The adapters cross-reference each other only inside click
     * handlers, so setup order between the two sections does not matter.
     */
    override fun onViewCreated(view: View) { // 初始化界面
        setupTopView()
        setupRedBagView()
        setupDiamondView()
        setupBottomView()
    }

    /**
     * Public entry that reloads the page; also called after a successful withdrawal. The offline
     * branch makes no request and takes info from a locally built entity, then refreshes.
     */
    fun initData(){// 初始化数据
        if (!NetworkUtils.isConnected()){
            info = BaseEntity<WithdrawInfoEntity>(-1, null, "当前网络不可用", false).data
            refreshData()
            return
        }
        // POST to the withdraw-info endpoint with no parameters.
        val request = ApiNet.instance.createRequest("/pay/withdraw/withdrawInfo", null, "post")
        // OkHttp runs these callbacks off the UI thread, so every branch hands its work to
        // ApiNet.instance.mHandler before touching info or views.
        ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                ApiNet.instance.mHandler.post {
                    info = null
                    refreshData()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Non-200 replies are logged and closed without reading the body; info is cleared
                // so the page falls back to its empty state.
                if (response.code != 200) {
                    LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                    response.close()
                    ApiNet.instance.mHandler.post {
                        info = null
                        refreshData()
                    }
                } else {
                    // string() reads the whole body and closes it; a missing body becomes an empty
                    // string.
                    val s = response.body?.string() ?: ""
                    LogUtils.e(call.request().url, call.request().headers, s)
                    ApiNet.instance.mHandler.post {
                        // If parsing fails or there is no data, info becomes null and the
                        // page shows the same empty state as a failure.
                        info = parseEntity<WithdrawInfoEntity>(s,
                            GsonUtils.getType(BaseEntity::class.java, WithdrawInfoEntity::class.java)).data
                        refreshData()
                    }
                }
            }
        })
    }

    /**
     * Full redraw from info. The lists are refilled and both adapters notified before the
     * refresh*Info calls, because those look for a selected item among the new entries; any old
     * selection is dropped together with the old items.
     */
    internal fun refreshData() { // 刷新界面数据
        // Diamond count and its yuan value both pass through price, which also receives null when
        // info is null.
        tvDiamondMoney.text = "${price(info?.diamondNum)} = ${price(info?.diamondExchangeNum)}元"
        tvRedMoney.text = "${price(info?.rpExchangeNum)}元"

        // 刷新提现列表的数据
        mDiamondList.clear()
        mRedList.clear()
        // Null lists from the server become empty lists, which empties the grids.
        mDiamondList.addAll(info?.diamondWithdrawList ?: listOf())
        mRedList.addAll(info?.redWithdrawList ?: listOf())
        mDiamondAdapter.notifyDataSetChanged()
        mRedAdapter.notifyDataSetChanged()

        // 刷新提现进度
        refreshDiamondInfo()
        // Each section hides its memo and progress row when no item in its list is selected.
        refreshRedInfo()

        // Also redraws the header so the level text follows the newly loaded info.
        refreshUserInfo()
    }

    /**
     * Loads the bottom images, sets the fixed rules text and wires the submit button.
     */
    private fun setupBottomView(){ // 初始化底部支付信息
        val ivBtnBg = baseView.findViewById<ImageView>(R.id.iv_withdraw_btn_bg)
        ivBtnBg.loadNetworkImage(Api.Image.withdrawBtn)

        val ivFinger = baseView.findViewById<ImageView>(R.id.iv_finger)
        ivFinger.loadNetworkImage(Api.Image.dialog_finger)

        val ivWechatTag = baseView.findViewById<ImageView>(R.id.iv_withdraw_wechat_tag)
        ivWechatTag.loadNetworkImage(Api.Image.withdrawWechat)

        val tvMemo = baseView.findViewById<TextView>(R.id.tv_withdraw_memo)
        // trimIndent strips the shared leading indentation so each numbered rule starts at the
        // line's left edge.
        val memoText = """
            1.由于微信提现支付需要实名制，非实名用户账号无法支持提现，请务必将提现的微信号进行实名认证
            2.单笔提现金额最低0.3元，最高500元
            3.提现申请通常1-3个工作日内到帐，请您耐心等待。
            4.0.3元提现是新人专享福利，每个账号可享受1次
            5.如发现作弊、外挂等违规手段获取奖励，多多看视频有权判定获得奖励无效
            6.红包提现50、100、200、500元提现需要依次满足各个阶段条件，方可进行提现，具体条件如下:
            (1) 50元提现:第一个阶段条件是您的账户余额>=50元，第二阶段条件是累计登录10天，第三阶段条件是等级达到26级(特殊条件:需要至少完成一次钻石50元提现方可进行)
            (2) 100元提现:第一个阶段条件是您的账户余额>=100元，第二阶段条件是累计登录30天，第三阶段条件是等级达到27级
            (3) 200元提现:第一个阶段条件是您的账户余额>=200元，第二阶段条件是等级达到28级
            (4) 500元提现:第一个阶段条件是您的账户余额>=500元，第二阶段条件是等级达到30级
        """.trimIndent()
        tvMemo.text = memoText

        val btnSubmit = baseView.findViewById<View>(R.id.rl_withdraw_btn)
        // All gating (login, selection, unmet conditions) happens inside withdrawAction, not here.
        btnSubmit.setOnClickListener { withdrawAction() }
    }
    
    /**
     * Builds the diamond section inside its own copy of the shared section layout.
     */
    private fun setupDiamondView(){ // 初始化钻石提现区域
        // Both sections reuse the same child ids, so every lookup below must go through
        // diamondLayout and not baseView, or it could hit the red section's views.
        val diamondLayout = baseView.findViewById<View>(R.id.layout_diamond)

        val ivLineLeft = diamondLayout.findViewById<ImageView>(R.id.iv_line_left)
        ivLineLeft.loadNetworkImage(Api.Image.withdrawLeftLine)

        val ivLineRight = diamondLayout.findViewById<ImageView>(R.id.iv_line_right)
        ivLineRight.loadNetworkImage(Api.Image.withdrawRightLine)

        val ivRedBg = diamondLayout.findViewById<ImageView>(R.id.iv_red_bg)
        ivRedBg.loadNetworkImage(Api.Image.withdrawDiamond)

        val tvTitle = diamondLayout.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "钻石提现"

        val tvCenterTitle = diamondLayout.findViewById<TextView>(R.id.tv_center_title)
        tvCenterTitle.text = "看广告拿钻石，无门槛秒到账"

        cdProgressDiamond = diamondLayout.findViewById(R.id.cd_progress)
        tvDiamondMemo = diamondLayout.findViewById(R.id.tv_memo)
        // Initial memo with fixed day counts; it stays visible until the first refreshDiamondInfo
        // hides or replaces it. Numbers are drawn in #FD456C and labels in #333333, all at 12dp
        // through dp2pxAuto.
        SpanUtils.with(tvDiamondMemo)
            .append("累计登陆")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("1")
            .setForegroundColor(Color.parseColor("#FD456C"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("天，当前累计登录")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("3")
            .setForegroundColor(Color.parseColor("#FD456C"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("天\n继续加油哦！详见注意事项")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .create()

        val rcvWithdraw = diamondLayout.findViewById<RecyclerView>(R.id.rcv_withdraw)
        mDiamondAdapter = WithdrawAdapter(mDiamondList)
        // Three columns; auto-measure lets the grid take its height from its rows.
        val gridLayoutManager = GridLayoutManager(rcvWithdraw.context,3)
        gridLayoutManager.isAutoMeasureEnabled = true
        rcvWithdraw.layoutManager = gridLayoutManager
        rcvWithdraw.adapter = mDiamondAdapter

        // Selection is exclusive across both grids: both lists are cleared, then this item is set.
        // Both adapters are notified because the previous selection may sit in the other grid, and
        // both refresh calls run so the other section hides its progress. Tapping the item already
        // selected does nothing, so there is no way to deselect.
        mDiamondAdapter.setOnItemClickListener { _, _, position ->
            val item = mDiamondList[position]
            if (!item.isSelected){
                mRedList.forEach { it.isSelected = false }
                mDiamondList.forEach { it.isSelected = false }
                item.isSelected = true

                mRedAdapter.notifyDataSetChanged() // 刷新界面
                mDiamondAdapter.notifyDataSetChanged() // 刷新界面

                refreshRedInfo()
                refreshDiamondInfo()
            }
        }

        // tv_red_bag_money is the shared id for the amount text; in this section it shows diamonds
        // and their value.
        tvDiamondMoney = diamondLayout.findViewById(R.id.tv_red_bag_money)
        tvMemoDiamondTitle = diamondLayout.findViewById(R.id.tv_memo_title)
        tvProgressDiamond = diamondLayout.findViewById(R.id.tv_count)
    }

    /**
     * Same structure as setupDiamondView, scoped to layout_red_bag, with its own background image
     * and no title overrides.
     */
    private fun setupRedBagView(){ // 初始化提现区域
        val redLayout = baseView.findViewById<View>(R.id.layout_red_bag)

        val ivLineLeft = redLayout.findViewById<ImageView>(R.id.iv_line_left)
        ivLineLeft.loadNetworkImage(Api.Image.withdrawLeftLine)

        val ivLineRight = redLayout.findViewById<ImageView>(R.id.iv_line_right)
        ivLineRight.loadNetworkImage(Api.Image.withdrawRightLine)

        val ivRedBg = redLayout.findViewById<ImageView>(R.id.iv_red_bg)
        ivRedBg.loadNetworkImage(Api.Image.withdrawRedBag)

        cdProgressRed = redLayout.findViewById(R.id.cd_progress)
        tvRedMemo = redLayout.findViewById(R.id.tv_memo)
        // Initial memo, same fixed text as the diamond section, replaced or hidden by
        // refreshRedInfo.
        SpanUtils.with(tvRedMemo)
            .append("累计登陆")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("1")
            .setForegroundColor(Color.parseColor("#FD456C"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("天，当前累计登录")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("3")
            .setForegroundColor(Color.parseColor("#FD456C"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("天\n继续加油哦！详见注意事项")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .create()

        val rcvWithdraw = redLayout.findViewById<RecyclerView>(R.id.rcv_withdraw)
        mRedAdapter = WithdrawAdapter(mRedList)
        val gridLayoutManager = GridLayoutManager(rcvWithdraw.context,3)
        gridLayoutManager.isAutoMeasureEnabled = true
        rcvWithdraw.layoutManager = gridLayoutManager
        rcvWithdraw.adapter = mRedAdapter

        // Same exclusive selection as the diamond handler, starting from the red list.
        mRedAdapter.setOnItemClickListener { _, _, position ->
            val item = mRedList[position]
            if (!item.isSelected){
                mRedList.forEach { it.isSelected = false }
                mDiamondList.forEach { it.isSelected = false }
                item.isSelected = true

                mRedAdapter.notifyDataSetChanged() // 刷新界面
                mDiamondAdapter.notifyDataSetChanged() // 刷新界面

                refreshRedInfo()
                refreshDiamondInfo()
            }
        }

        // Bound here; refreshData writes the red-packet balance into it.
        tvRedMoney = redLayout.findViewById(R.id.tv_red_bag_money)
        tvMemoRedTitle = redLayout.findViewById(R.id.tv_memo_title)
        tvProgressRed = redLayout.findViewById(R.id.tv_count)
    }

    /**
     * Loads the header images, wires the record, settings and login taps, and sizes the status-bar
     * spacer.
     */
    private fun setupTopView() { // 初始化界面头部
        val ivHeadPlace = baseView.findViewById<ImageView>(R.id.iv_head_placeholder)
        ivHeadPlace.loadNetworkImage(Api.Image.withdrawHeadPlace)

        val ivRecord = baseView.findViewById<ImageView>(R.id.iv_record)
        ivRecord.loadNetworkImage(Api.Image.withdrawRecord)

        val ivSetting = baseView.findViewById<ImageView>(R.id.iv_setting)
        ivSetting.loadNetworkImage(Api.Image.withdrawSetting)

        val ivBg = baseView.findViewById<ImageView>(R.id.iv_top_bg)
        ivBg.loadNetworkImage(Api.Image.withdrawTopBg)

        // Checks only login, not binding. When logged out, a successful login only redraws the
        // header; the user must tap again to open the record page.
        baseView.findViewById<LinearLayout>(R.id.ll_record).setOnClickListener { // 记录
            if (!Api.SP.login){
                LoginDialog(requireContext()).apply {
                    resultCallback = { if (it) refreshUserInfo() }
                    show()
                }
                return@setOnClickListener
            }
            FlutterMainActivity.startWithdrawRecord(requireContext())
        }

        // Same login gate as the record tap, then opens settings.
        baseView.findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener { // 设置
            if (!Api.SP.login){
                LoginDialog(requireContext()).apply {
                    resultCallback = { if (it) refreshUserInfo() }
                    show()
                }
                return@setOnClickListener
            }
            FlutterMainActivity.startSettings(requireContext())
        }

        val vTopStatus = baseView.findViewById<View>(R.id.v_top_status)
        // Gives the spacer the status bar's height, converted with px2pxAuto, so the header
        // content sits below the status bar.
        vTopStatus.layoutParams.apply {
            height = BarUtils.getStatusBarHeight().px2pxAuto(requireContext())
            vTopStatus.layoutParams = this
        }

        // Shared by name and avatar taps; it opens the login dialog unless the user is both bound
        // and logged in, a stricter test than the record and settings taps use.
        val loginListener = View.OnClickListener { // 登陆
            if (Api.SP.isBind && Api.SP.login) return@OnClickListener
            LoginDialog(requireContext()).apply {
                resultCallback = { if (it) refreshUserInfo() }
                show()
            }
        }
        baseView.findViewById<View>(R.id.tv_user_name).setOnClickListener(loginListener)
        baseView.findViewById<View>(R.id.cd_head).setOnClickListener(loginListener)

        // Bound last, but before any refreshUserInfo call can run, since those come from later
        // taps or data loads.
        ivHead = baseView.findViewById(R.id.iv_head)
        tvName = baseView.findViewById(R.id.tv_user_name)
        tvLevel = baseView.findViewById(R.id.tv_level)
    }

    /**
     * Shows how close the selected diamond option is to its threshold and records why it cannot be
     * withdrawn yet.
     */
    private fun refreshDiamondInfo() { // 刷新钻石提现界面数据
        val item = mDiamondList.firstOrNull { it.isSelected }
        if (item == null){
            tvDiamondMemo.visibility = View.GONE
            tvMemoDiamondTitle.visibility = View.GONE
            (cdProgressDiamond.parent as View).visibility = View.GONE
            return
        }
        tvDiamondMemo.visibility = View.VISIBLE
        tvMemoDiamondTitle.visibility = View.VISIBLE
        (cdProgressDiamond.parent as View).visibility = View.VISIBLE

        // Threshold and balance both default to 0.0 when missing.
        val needGoldCount = item.goldCondition ?: 0.0
        val goldCount = info?.diamondNum ?: 0.0

        SpanUtils.with(tvDiamondMemo)
            .append("拥有")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append(price(needGoldCount))
            .setForegroundColor(Color.parseColor("#FD456C"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("个钻石即可无门槛提现，当前")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append(price(goldCount))
            .setForegroundColor(Color.parseColor("#FD456C"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("个")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .create()

        // Fill ratio capped at 1. Example: need 500, own 200 gives 200/500 = 0.4, a bar of 319 ×
        // 0.4 = 127.6 dp, and a label of price(40.0)%. Owning 600 gives min 500, so 1.0 and a full
        // 319 dp bar.
        val proc = min(needGoldCount,goldCount).toFloat() / needGoldCount.toFloat()
        cdProgressDiamond.layoutParams = cdProgressDiamond.layoutParams.apply {
            this.width = AutoSizeUtils.dp2px(context, 319f * proc)
        }

        tvProgressDiamond.text = "${price((100 * proc).toDouble())}%"

        // withdrawAction blocks on a non-null reason and toasts it, so this line decides whether a
        // diamond withdrawal may be sent.
        if (proc < 1f){
            item.disableReason = "条件不满足,拥有${price(needGoldCount)}个钻石即可无门槛提现，当前${price(goldCount)}个"
        } else item.disableReason = null
    }

    /**
     * Checks three stages in order: balance, then login days, then level. The first unmet stage
     * sets the memo, the bar and a non-null disableReason, then returns. Only reaching the level
     * stage with enough level clears the reason.
     */
    private fun refreshRedInfo() { // 刷新红包提现界面数据
        val item = mRedList.firstOrNull { it.isSelected }
        if (item == null){
            tvMemoRedTitle.visibility = View.GONE
            tvRedMemo.visibility = View.GONE
            (cdProgressRed.parent as View).visibility = View.GONE
            return
        }
        tvMemoRedTitle.visibility = View.VISIBLE
        tvRedMemo.visibility = View.VISIBLE
        (cdProgressRed.parent as View).visibility = View.VISIBLE

        // Missing amount or balance is 0.0; with a 0.0 amount, any balance passes this stage.
        val needMoney = item.amount ?: 0.0
        val redBagMoney = info?.rpExchangeNum ?: 0.0 // 已有的金额
        // 如果金额不足，直接返回
        if (redBagMoney < needMoney){
            SpanUtils.with(tvRedMemo)
                .append("需要累计红包金额")
                .setForegroundColor(Color.parseColor("#333333"))
                .setFontSize(12.dp2pxAuto(requireContext()))
                .append(price(needMoney))
                .setForegroundColor(Color.parseColor("#FD456C"))
                .setFontSize(12.dp2pxAuto(requireContext()))
                .append("元，当前红包金额")
                .setForegroundColor(Color.parseColor("#333333"))
                .setFontSize(12.dp2pxAuto(requireContext()))
                .append(price(redBagMoney))
                .setForegroundColor(Color.parseColor("#FD456C"))
                .setFontSize(12.dp2pxAuto(requireContext()))
                .append("元\n继续加油哦！详见注意事项")
                .setForegroundColor(Color.parseColor("#333333"))
                .setFontSize(12.dp2pxAuto(requireContext()))
                .create()
            // Example: need 50, balance 30 gives 30/50 = 0.6, a 191.4 dp bar and price(60.0)%.
            val proc = min(needMoney, redBagMoney).toFloat() / needMoney.toFloat()
            cdProgressRed.layoutParams = cdProgressRed.layoutParams.apply {
                this.width = AutoSizeUtils.dp2px(context, 319f * proc)
            }

            tvProgressRed.text = "${price(100.0 * proc)}%"
            item.disableReason = "条件不满足,需要累计红包金额${price(needMoney)}元，" +
                    "当前红包金额${price(redBagMoney)}元"
            return
        }

        // A missing login limit becomes 0, and a count that is never below 0 skips this stage.
        val loginCount = item.loginLimit ?: 0 // 需要登录的天数
        val loginedCount = info?.loginCount ?: 0 // 已有的登录天数
        if (loginedCount < loginCount){
            SpanUtils.with(tvRedMemo)
                .append("需要累计登陆")
                .setForegroundColor(Color.parseColor("#333333"))
                .setFontSize(12.dp2pxAuto(requireContext()))
                .append("$loginCount")
                .setForegroundColor(Color.parseColor("#FD456C"))
                .setFontSize(12.dp2pxAuto(requireContext()))
                .append("天，当前累计登录")
                .setForegroundColor(Color.parseColor("#333333"))
                .setFontSize(12.dp2pxAuto(requireContext()))
                .append("$loginedCount")
                .setForegroundColor(Color.parseColor("#FD456C"))
                .setFontSize(12.dp2pxAuto(requireContext()))
                .append("天\n继续加油哦！详见注意事项")
                .setForegroundColor(Color.parseColor("#333333"))
                .setFontSize(12.dp2pxAuto(requireContext()))
                .create()
            // min gives an Int that is turned into a Float before dividing by the Int limit, so
            // this is float division. Example: need 10 days, have 4, gives 0.4.
            val proc = min(loginedCount, loginCount).toFloat() / loginCount
            cdProgressRed.layoutParams = cdProgressRed.layoutParams.apply {
                this.width = AutoSizeUtils.dp2px(context, 319f * proc)
            }

            tvProgressRed.text = "${price(100.0 * proc)}%"
            item.disableReason = "条件不满足,需要累计登陆$loginCount" + "天，" +
                    "当前累计登录${loginedCount}天"
            return
        }

        // Missing required level defaults to 1 and missing current level to 0, so a user without
        // level data stays blocked.
        val needLevel = item.levelLimit ?: 1 // 需要等级
        val level = info?.level ?: 0
        SpanUtils.with(tvRedMemo)
            .append("需要等级")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("${needLevel}")
            .setForegroundColor(Color.parseColor("#FD456C"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("级，当前等级")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append("$level")
            .setForegroundColor(Color.parseColor("#FD456C"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .append(opt(level >= needLevel, "级", "级\n继续加油哦！详见注意事项"))
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(12.dp2pxAuto(requireContext()))
            .create()

        // Example: need 26, level 20 gives 20/26 ≈ 0.769, about 245 dp of bar. Level 26 or more
        // gives 1 and clears the reason.
        val proc = min(needLevel, level).toFloat() / needLevel
        cdProgressRed.layoutParams = cdProgressRed.layoutParams.apply {
            this.width = AutoSizeUtils.dp2px(context, 319f * proc)
        }

        tvProgressRed.text = "${price(100.0 * proc)}%"
        if (proc < 1f){
            item.disableReason = "条件不满足,需要等级" + needLevel +
                    "级，当前等级${level}级"
        } else item.disableReason = null
    }

    /**
     * Redraws the header from stored login state. A nickname shows when the user is logged in or
     * on a new device, and the level only when logged in. The avatar loads only for a logged-in
     * user with a non-empty URL; otherwise the current image is left unchanged.
     */
    internal fun refreshUserInfo(){
        tvName.text = opt(Api.SP.login || Api.SP.isNewDevice,Api.SP.nickname,"请登录")
        tvLevel.text = opt(Api.SP.login, "等级：${info?.level?.toString()?:"-"}", "等级：-")
        if (Api.SP.login && Api.SP.headImg.isNotEmpty()) ivHead.loadNetworkImage(Api.SP.headImg)
        LogUtils.e(Api.SP.headImg)
    }

    /**
     * Checks gates in order (login and binding, a selected item, no disableReason) and only then
     * sends the request.
     */
    private fun withdrawAction() {
        // 提现
        if (!Api.SP.isBind || !Api.SP.login){
            LoginDialog(requireContext()).apply {
                // On login success, both flags are set locally before the header redraw; the
                // withdrawal is not resumed, so the user must press again.
                resultCallback = { if (it){ Api.SP.isBind = true;Api.SP.login = true;refreshUserInfo() } }
                show()
            }
            return
        }
        // Red is checked first; because selection is exclusive, at most one of the two lists can
        // match.
        var selectedItem = mRedList.firstOrNull { it.isSelected }
        if (selectedItem == null) selectedItem = mDiamondList.firstOrNull { it.isSelected }
        if (selectedItem == null){
            ToastUtils.showShort("请选择提现类型")
            return
        }
        // The reason is the one computed at the last selection or data refresh, so it follows the
        // balances in info at that time.
        if (selectedItem.disableReason != null) {
            ToastUtils.showShort(selectedItem.disableReason)
            return
        }
        // Every path below dismisses this dialog before showing its result.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.show()
        // The server receives the item id as configId, with 0 when the id is missing.
        val param = mapOf("configId" to (selectedItem.id?:0))
        // Offline, a locally built entity goes through the same code-0 check as a server reply,
        // without a request.
        if (!NetworkUtils.isConnected()){
            BaseEntity<Any>(-1, null, "当前网络不可用", false).apply {
                loadingDialog.dismiss()
                if (code == 0) {
                    ToastUtils.showShort("提现成功")
                    WithdrawSuccessDialog(requireContext(),selectedItem.amount ?: 0.0).show()
                    initData()
                }else{
                    ToastUtils.showShort(msg)
                }
            }
            return
        }
        val request = ApiNet.instance.createRequest("/pay/withdraw/withdraw", param, "post")
        ApiNet.instance.mClient.newCall(request).enqueue(object : Callback {
            // Transport failure: the exception message is shown as the toast.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                ApiNet.instance.mHandler.post {
                    loadingDialog.dismiss()
                    ToastUtils.showShort(e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code != 200) {
                    LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                    // Closed before posting; the status message is still read inside the posted
                    // block.
                    response.close()
                    ApiNet.instance.mHandler.post {
                        loadingDialog.dismiss()
                        ToastUtils.showShort(response.message)
                    }
                } else {
                    val s = response.body?.string() ?: ""
                    LogUtils.e(call.request().url, call.request().headers, s)
                    ApiNet.instance.mHandler.post {
                        // Parsed on the handler thread just before the code check that follows.
                        val entity = parseEntity<Any>(s,
                            GsonUtils.getType(BaseEntity::class.java, Any::class.java))
                        loadingDialog.dismiss()
                        // Only code 0 counts as success. An empty or unreadable body falls to the
                        // else branch as a network error.
                        if (entity.code == 0) {
                            ToastUtils.showShort("提现成功")
                            // selectedItem is a var, so the lambda uses a safe call. A null amount
                            // shows as 0.0. A page left before the reply shows no dialog.
                            WithdrawSuccessDialog(context ?: return@post, selectedItem?.amount ?: 0.0).show()
                            // Reloads info so balances, lists and progress reflect the withdrawal;
                            // which item is selected afterwards depends on the reloaded data.
                            initData()
                        } else {
                            // Any non-zero code shows the server's message.
                            ToastUtils.showShort(entity.msg)
                        }
                    }
                }
            }
        })
    }

}
