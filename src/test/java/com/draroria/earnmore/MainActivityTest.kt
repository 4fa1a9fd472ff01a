package com.draroria.earnmore

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    @Test
    fun showsTheFourTabsAndTheHomeTab() {
        routes["/user/user/getIndexUser"] = """{"diamondBalance":120,"redPacketBalance":1.5,"aroundRedCont":1,"watchVideo":false}"""
        val activity = startMain()
        val titles = listOf(R.id.tv_item_0, R.id.tv_item_1, R.id.tv_item_2, R.id.tv_item_3)
            .map { activity.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("首页", "任务", "打卡", "提现"), titles)
        idleUntil { activity.findViewById<TextView>(R.id.tv_red_bag_money).text == "1.5元" }
        assertEquals("120", activity.findViewById<TextView>(R.id.tv_diamond_money).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_home).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.barrage_view).visibility)
    }
}
