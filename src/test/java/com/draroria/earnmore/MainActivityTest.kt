/*
 * Robolectric tests of MainActivity against AppTest's mock backend: the tab bar, switching tabs,
 * the badge counts, the reward video's answer and the double back press. Each test sets its routes
 * before startMain so the replies are ready for the first load, then uses idleUntil to run the
 * main looper until network results reach the views.
 */
package com.draroria.earnmore

import android.view.View
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.draroria.earnmore.tab.HomeFragment
import com.draroria.earnmore.tab.SignFragment
import com.draroria.earnmore.tab.TaskFragment
import com.draroria.earnmore.tab.WithdrawFragment
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.TabUtils
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    /**
     * Index i of items and titles is tab i, in the order home, task, clock-in, withdraw.
     */
    private val items = listOf(R.id.rl_item_0, R.id.rl_item_1, R.id.rl_item_2, R.id.rl_item_3)
    private val titles = listOf(R.id.tv_item_0, R.id.tv_item_1, R.id.tv_item_2, R.id.tv_item_3)

    /**
     * Exactly one fragment must be visible; single throws if none or several are.
     */
    private fun MainActivity.shown() = supportFragmentManager.fragments.single { it.isVisible }

    @Test
    fun showsTheFourTabsAndTheHomeTab() {
        // The red packet balance 1.5 is expected as 1.5元 and the diamond balance 120 as 120,
        // without decimals.
        routes["/user/user/getIndexUser"] = """{"diamondBalance":120,"redPacketBalance":1.5,"aroundRedCont":1,"watchVideo":false}"""
        val activity = startMain()
        assertEquals(listOf("首页", "任务", "打卡", "提现"), titles.map { activity.findViewById<TextView>(it).text.toString() })
        idleUntil { activity.findViewById<TextView>(R.id.tv_red_bag_money).text == "1.5元" }
        assertEquals("120", activity.findViewById<TextView>(R.id.tv_diamond_money).text.toString())
        assertTrue(activity.shown() is HomeFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_home).visibility)
    }

    @Test
    fun eachTabShowsItsFragmentColoursItsTitleSendsItsEventAndLoadsItsData() {
        val activity = startMain()
        val tabs = listOf(
            Triple(TaskFragment::class.java, "renwu_click", "/reward/task/getDayList"),
            Triple(SignFragment::class.java, "daka_click", "/reward/task/getClockInList"),
            Triple(WithdrawFragment::class.java, "tixian_click", "/pay/withdraw/withdrawInfo"),
        )
        // Tab i+1 is clicked and the test waits for its data request, then checks its fragment,
        // Umeng event and title colours.
        tabs.forEachIndexed { i, (fragment, event, data) ->
            activity.findViewById<View>(items[i + 1]).performClick()
            idleUntil { posted(data).isNotEmpty() }
            assertTrue(fragment.isInstance(activity.shown()))
            assertEquals(event, MobclickAgent.events.last())
            val colours = titles.map { activity.findViewById<TextView>(it).currentTextColor }
            // The clicked tab's title takes one colour and the other three another.
            assertEquals(titles.indices.map { if (it == i + 1) 0xFFFFFFFF.toInt() else 0xFFB3B3B3.toInt() }, colours)
        }
        // Home is shown through TabUtils rather than a click; the count of 4 then means no tab
        // added a second fragment.
        TabUtils.showIndex(0)
        idleUntil { activity.shown() is HomeFragment }
        assertEquals("home_open", MobclickAgent.events.last())
        assertEquals(4, activity.supportFragmentManager.fragments.size)
    }

    @Test
    fun theBadgesShowTheWaitingCountsAndHideAtZero() {
        // Type 2 is absent and type 0 counts 0, so both badges must hide, while types 1 and 3 show
        // 2 and 1.
        routes["/reward/task/getStayCountList"] = """[{"type":0,"stayCount":0},{"type":1,"stayCount":2},{"type":3,"stayCount":1}]"""
        val activity = startMain()
        val tags = listOf(R.id.tv_tag_0, R.id.tv_tag_1, R.id.tv_tag_2, R.id.tv_tag_3).map { activity.findViewById<TextView>(it) }
        // The badge is the tag's grandparent view, and that is what gets hidden.
        fun badge(i: Int) = tags[i].parent.parent as View
        idleUntil { badge(1).visibility == View.VISIBLE }
        assertEquals("2", tags[1].text.toString())
        assertEquals("1", tags[3].text.toString())
        assertEquals(View.GONE, badge(0).visibility)
        assertEquals(View.GONE, badge(2).visibility)
    }

    @Test
    fun aRewardVideoIsAnsweredOnceThoughTheReloadAfterItFails() {
        startMain()
        // The test waits until the ad is loaded, so openRewardVideoAd runs on a ready ad.
        val ad = TDADUtils.instance.mRewardVideoAd!!
        idleUntil { ad.isAdReady }
        val answers = mutableListOf<ATAdInfo?>()
        TDADUtils.openRewardVideoAd { answers.add(it) }
        idleUntil { answers.isNotEmpty() }
        // The ad network reports that the reload after the close failed.
        val listener = ATRewardVideoAd::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(ad)
        (listener as ATRewardVideoListener).onRewardedVideoAdFailed(null)
        // Only the first answer counts: the failed reload must not answer the same callback a
        // second time.
        assertEquals(1, answers.size)
        assertNotNull(answers[0])
    }

    @Test
    fun backTwiceWithinTwoSecondsEndsTheApp() {
        val activity = startMain()
        // The first press only shows the toast; the second, within two seconds, finishes the
        // activity.
        activity.onBackPressed()
        assertEquals("2秒内再次点击，退出程序", toastText())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
