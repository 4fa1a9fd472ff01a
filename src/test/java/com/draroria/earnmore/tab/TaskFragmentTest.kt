/*
 * Checks the task tab, which rl_item_1 opens: row 0 is the video task built from the getDayList
 * header, and the later rows are the day tasks. tasks and dayTask build that reply. openTasks also
 * sets the account balance and waits for row 0 and the 100-diamond balance. Claims go through
 * TaskAwardDialog, with cd_btn for the whole reward and tv_bottom for the part; each posts to its
 * own path, and the list is fetched again afterwards.
 */
package com.draroria.earnmore.tab

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draroria.earnmore.AppTest
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.R
import com.draroria.earnmore.dialog.TaskAwardDialog
import me.jessyan.autosize.utils.AutoSizeUtils
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TaskFragmentTest : AppTest() {
    private lateinit var main: MainActivity

    /**
     * videosWatched is sent as diamondCount; with times 20 the row reads 20 minus it as the count
     * left, so 5 watched leaves 15.
     */
    private fun tasks(videosWatched: Int, vararg dayTasks: String) {
        routes["/reward/task/getDayList"] =
            """{"text":"观看视频得钻石","times":20,"diamondCount":$videosWatched,"dayTaskList":[${dayTasks.joinToString(",")}]}"""
    }

    /**
     * state 0 is in progress and shows cd_btn_normal, state 1 is claimable and shows
     * cd_btn_finish; done is doneTimes out of 5.
     */
    private fun dayTask(id: Int, state: Int, rewardType: Int, done: Int = 3) =
        """{"id":$id,"text":"任务$id","times":5,"doneTimes":$done,"reward":0.5,"state":$state,"rewardType":$rewardType,"allReward":0.5,"portionReward":0.15,"diamond":500}"""

    private fun openTasks() {
        routes["/user/user/getAccountBalance"] = """{"redPacketBalance":1.0,"diamondBalance":100}"""
        main = startMain()
        main.findViewById<View>(R.id.rl_item_1).performClick()
        idleUntil { row(0) != null && text(R.id.tv_diamond_money) == "100" }
    }

    private fun row(position: Int): View? =
        page().requireView().findViewById<RecyclerView>(R.id.rcv_task).findViewHolderForAdapterPosition(position)?.itemView

    /**
     * single() expects exactly one TaskFragment among the activity's fragments.
     */
    private fun page() = main.supportFragmentManager.fragments.filterIsInstance<TaskFragment>().single()

    private fun text(id: Int, view: View = page().requireView()) = view.findViewById<TextView>(id).text.toString()

    private fun shown(view: View, id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    private fun width(view: View) = view.findViewById<View>(R.id.cd_progress).layoutParams.width

    @Test
    fun showsTheVideoTaskAndADayTaskRowWithTheBalances() {
        tasks(5, dayTask(1, 0, 2))
        openTasks()
        idleUntil { row(1) != null }
        assertEquals("观看视频得钻石", text(R.id.tv_title, row(0)!!))
        assertEquals("今日剩余次数15次", text(R.id.tv_count, row(0)!!))
        assertEquals("任务1", text(R.id.tv_title, row(1)!!))
        assertEquals("3/5", text(R.id.tv_count, row(1)!!))
        assertEquals("x0.5元", text(R.id.tv_money, row(1)!!))
        assertEquals("1元", text(R.id.tv_red_bag_money))
    }

    @Test
    fun theRemainingCountAndTheDoneShareSizeTheBars() {
        tasks(5, dayTask(1, 0, 2, done = 12), dayTask(2, 0, 2, done = 2))
        openTasks()
        idleUntil { row(2) != null }
        // The video bar is 219 dp times the count left over 20: 15 of 20 gives 164.25 dp.
        assertEquals(AutoSizeUtils.dp2px(main, 219f * 15 / 20), width(row(0)!!))
        // Done is capped at times: 12 of 5 is a full bar and reads 5/5.
        assertEquals(AutoSizeUtils.dp2px(main, 53f), width(row(1)!!))
        assertEquals("5/5", text(R.id.tv_count, row(1)!!))
        // 2 of 5 on the 53 dp bar gives 21.2 dp.
        assertEquals(AutoSizeUtils.dp2px(main, 53f * 2 / 5), width(row(2)!!))
        assertTrue(shown(row(0)!!, R.id.cd_btn_normal))

        tasks(20)
        // initData reloads the list; at 20 watched the count reads 0, the button hides and the bar
        // is empty.
        page().initData()
        idleUntil { row(0)?.let { text(R.id.tv_count, it) } == "今日剩余次数0次" }
        assertEquals(View.GONE, row(0)!!.findViewById<View>(R.id.cd_btn_normal).visibility)
        assertEquals(0, width(row(0)!!))
    }

    @Test
    fun theVideoTaskPaysDiamondsThenWaitsSixtySeconds() {
        tasks(0)
        routes["/reward/to/getToDiamond"] = """{"diamondNum":200}"""
        openTasks()
        // Set after opening, so the fetch after the claim reads 300 diamonds and one video
        // watched.
        routes["/user/user/getAccountBalance"] = """{"redPacketBalance":1.0,"diamondBalance":300}"""
        tasks(1)
        row(0)!!.findViewById<View>(R.id.cd_btn_normal).performClick()
        idleUntil { text(R.id.tv_diamond_money) == "300" && row(0)?.let { shown(it, R.id.cd_btn_disable) } == true }
        assertTrue(body("/reward/to/getToDiamond").contains("adId"))
        assertEquals(View.GONE, row(0)!!.findViewById<View>(R.id.cd_btn_normal).visibility)
        // After a claim the video task shows the disabled button and a seconds countdown under 60.
        idleUntil { row(0)?.let { text(R.id.tv_timer, it).toInt() } in 1..59 }
    }

    @Test
    fun anEmptyVideoTaskReplySaysSo() {
        tasks(0)
        replies["/reward/to/getToDiamond"] = MockResponse().setBody("")
        openTasks()
        row(0)!!.findViewById<View>(R.id.cd_btn_normal).performClick()
        idleUntil { toastText() == "网络请求错误" }
    }

    @Test
    fun aDayTaskGoesToItsPlaceOrIsClaimedInFullOrInPart() {
        tasks(0, dayTask(1, 0, 2), dayTask(2, 1, 2))
        routes["/reward/to/getTaskToReceive"] = """{"taskReward":0.5,"taskDiamond":500}"""
        routes["/reward/to/getPortionToReceive"] = """{"portionReward":0.15}"""
        openTasks()
        idleUntil { row(2) != null }
        // A row shows only its state's button: no finish button on the in-progress row, no normal
        // button on the claimable one.
        assertEquals(View.GONE, row(1)!!.findViewById<View>(R.id.cd_btn_finish).visibility)
        assertEquals(View.GONE, row(2)!!.findViewById<View>(R.id.cd_btn_normal).visibility)

        row(2)!!.findViewById<View>(R.id.cd_btn_finish).performClick()
        val all = ShadowDialog.getLatestDialog() as TaskAwardDialog
        assertEquals("只领0.15红包", text(R.id.tv_bottom, all.window!!.decorView))
        all.findViewById<View>(R.id.cd_btn).performClick()
        idleUntil { posted("/reward/to/getTaskToReceive").isNotEmpty() }
        // The day task's full claim posts its id with type 1.
        assertTrue(body("/reward/to/getTaskToReceive").contains(""""rewardTaskId":2,"rewardTaskType":1"""))
        idleUntil { posted("/reward/task/getDayList").size == 2 && row(2) != null }

        row(2)!!.findViewById<View>(R.id.cd_btn_finish).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_bottom).performClick()
        idleUntil { posted("/reward/to/getPortionToReceive").isNotEmpty() }
        assertEquals("""{"rewardTaskId":2,"rewardTaskType":1}""", body("/reward/to/getPortionToReceive"))

        // The in-progress row's button leaves for the home tab.
        row(1)!!.findViewById<View>(R.id.cd_btn_normal).performClick()
        idleUntil { main.supportFragmentManager.fragments.single { it.isVisible } is HomeFragment }
    }

    @Test
    fun aRefusedOrOfflineClaimSaysWhy() {
        tasks(0, dayTask(1, 1, 2))
        refusals["/reward/to/getPortionToReceive"] = "奖励已领取"
        openTasks()
        idleUntil { row(1) != null }
        row(1)!!.findViewById<View>(R.id.cd_btn_finish).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_bottom).performClick()
        idleUntil { toastText() == "奖励已领取" }

        // Offline, the claim is stopped before sending, so the toast is immediate and the post
        // count stays 1.
        offline()
        row(1)!!.findViewById<View>(R.id.cd_btn_finish).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_bottom).performClick()
        assertEquals("当前网络不可用", toastText())
        assertEquals(1, posted("/reward/to/getPortionToReceive").size)
    }
}
