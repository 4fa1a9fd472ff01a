/*
 * Hosts four tab fragments in one container and switches between them by hiding every added
 * fragment and showing the chosen one in a single transaction. TabUtils gets the tab views and
 * colors, and both its click handler and its callback send a tab index into showFragment. Each
 * switch logs an analytics event, clears a RoundRedHelper flag on any tab but the first, and
 * reloads the shown fragment's data. Back needs two presses within two seconds to exit.
 */
package com.draroria.earnmore

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.tab.HomeFragment
import com.draroria.earnmore.tab.SignFragment
import com.draroria.earnmore.tab.TaskFragment
import com.draroria.earnmore.tab.WithdrawFragment
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.InitUtils
import com.draroria.earnmore.utils.RoundRedHelper
import com.draroria.earnmore.utils.TabUtils
import com.umeng.analytics.MobclickAgent

class MainActivity : BaseActivity() {
    /**
     * The order here sets the tab index used by TabUtils and by the event list in showFragment, so
     * valid positions are 0 to 3; instances are created once and reused on every switch.
     */
    private val fragmentList: List<BaseFragment> = listOf(HomeFragment(), TaskFragment(), SignFragment(), WithdrawFragment())
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate() {
        // MyApp switches LogUtils output off before any activity starts, so this prints nothing.
        LogUtils.e("================iii", BarUtils.getNavBarHeight())
        BarUtils.transparentStatusBar(this)
        // Each list is in tab order, so entry n of every list belongs to fragmentList[n].
        TabUtils.setupDataSource(
            listOf(
                findViewById<View>(R.id.rl_item_0),
                findViewById<View>(R.id.rl_item_1),
                findViewById<View>(R.id.rl_item_2),
                findViewById<View>(R.id.rl_item_3)
            ),
            listOf(
                findViewById<ImageView>(R.id.iv_item_0),
                findViewById<ImageView>(R.id.iv_item_1),
                findViewById<ImageView>(R.id.iv_item_2),
                findViewById<ImageView>(R.id.iv_item_3)
            ),
            listOf(
                0,
                0,
                0,
                0
            ),
            listOf(
                0,
                0,
                0,
                0
            ),
            listOf(
                findViewById<TextView>(R.id.tv_item_0),
                findViewById<TextView>(R.id.tv_item_1),
                findViewById<TextView>(R.id.tv_item_2),
                findViewById<TextView>(R.id.tv_item_3)
            ),
            resources.getColor(R.color.textA),
            resources.getColor(R.color.white)
        )

        TabUtils.addOnClick {
            showFragment(it)
        }
        TabUtils.setCallback {
            showFragment(it)
        }

        showFragment(0)
        TDADUtils.loadRewardVideoAd()
    }

    private fun showFragment(position: Int) {
        // The event name is picked by position, so an index outside 0..3 throws here, before any
        // transaction is built.
        InitUtils.sendEvent(
            listOf(
                "home_open", "renwu_click",
                "daka_click",
                "tixian_click"
            )[position]
        )
        // Only index 0 leaves the flag alone; nothing here sets it back to true.
        if (position != 0) {
            RoundRedHelper.canAlert = false
        }

        val ft = supportFragmentManager.beginTransaction()
        // Only added fragments can be hidden, so fragments never shown yet are skipped.
        for (fragment in fragmentList) {
            if (fragment.isAdded) {
                ft.hide(fragment)
            }
        }

        val fragment = fragmentList[position]
        // A fragment is added the first time it is shown, and later switches only show and hide
        // it, so its view is kept.
        if (!fragment.isAdded) {
            ft.add(R.id.fl_content, fragment)
        }
        ft.show(fragment)
        // initData runs before commitNow, so on a fragment's first show its view, and
        // BaseFragment.baseView, do not exist yet at this call.
        if (fragment is SignFragment) {
            fragment.initData()
        }
        if (fragment is TaskFragment) {
            fragment.initData()
        }
        if (fragment is WithdrawFragment) {
            fragment.initData()
            // Tags are refreshed only when switching to the withdraw or home tab.
            TabUtils.refreshTags()
        }
        if (fragment is HomeFragment) {
            fragment.initData()
            TabUtils.refreshTags()
        }
        // commitNow runs the transaction at once, so the switch is complete when showFragment
        // returns.
        ft.commitNow()
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * toast.
     */
    private var lastTime = 0L
    override fun onBackPressed() {
        // Example: a press at 10000 ms stores 10000; a press at 11500 ms gives 1500, not over
        // 2000, so the app exits; a press at 12500 ms instead shows the toast again and restarts
        // the window.
        if (System.currentTimeMillis() - lastTime > 2000L) {
            lastTime = System.currentTimeMillis()
            ToastUtils.showShort("2秒内再次点击，退出程序")
        } else {
            // The Umeng analytics SDK is told the process is ending before the activity finishes.
            MobclickAgent.onKillProcess(this)
            super.onBackPressed()
        }
    }
}
