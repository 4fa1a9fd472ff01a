/*
 * Checks the clock-in tab, which rl_item_2 opens on MainActivity: the day count, the watch
 * progress line, one list row per clock-in entry, and the full or part claim that refreshes the
 * list. openClockIn builds the getClockInList reply and waits until the last row is bound, so rows
 * are read only after it returns. Claims go through TaskAwardDialog, with cd_btn for the full
 * claim and tv_bottom for the part.
 */
package com.draroria.earnmore.tab

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draroria.earnmore.AppTest
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.R
import com.draroria.earnmore.dialog.SignRuleDialog
import com.draroria.earnmore.dialog.TaskAwardDialog
import me.jessyan.autosize.utils.AutoSizeUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignFragmentTest : AppTest() {
    private lateinit var main: MainActivity

    /**
     * Entry i gets id 101+i, times 3·(i+1), reward i+1 and the given state; openClockIn(4, 1, 0)
     * makes a claimable 3-day row and a 6-day progress row.
     */
    private fun openClockIn(days: Int, vararg states: Int) {
        val items = states.mapIndexed { i, state ->
            """{"id":${101 + i},"text":"累计打卡${3 * (i + 1)}天","times":${3 * (i + 1)},"state":$state,"reward":${i + 1}.0,"allReward":${i + 1}.0,"portionReward":0.3,"diamond":1000}"""
        }
        routes["/reward/task/getClockInList"] = """{"clockInDay":$days,"watchCount":2,"watchSumCount":5,"clockInList":[${items.joinToString(",")}]}"""
        main = startMain()
        main.findViewById<View>(R.id.rl_item_2).performClick()
        idleUntil { row(states.size - 1) != null }
    }

    private fun row(position: Int): View? =
        main.findViewById<RecyclerView>(R.id.rcv_sign).findViewHolderForAdapterPosition(position)?.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheDaysTheWatchProgressAndARowPerClockIn() {
        openClockIn(4, 1, 0)
        assertEquals("4", text(main.window.decorView, R.id.tv_sign_day))
        assertEquals("今日打卡进度：(观看广告2/5)", text(main.window.decorView, R.id.tv_sign_count))
        // State 1 is the claimable row, any other state the progress row.
        assertEquals("3", text(row(0)!!, R.id.tv_count_first))
        assertEquals("/3", text(row(0)!!, R.id.tv_count_last))
        assertEquals("4/6", text(row(1)!!, R.id.tv_count))
        // The bar is 234 dp scaled by days over times: 4 of 6 gives 156 dp.
        assertEquals(AutoSizeUtils.dp2px(main, 234f * 4 / 6), row(1)!!.findViewById<View>(R.id.cd_progress).layoutParams.width)
        // A reward of 2.0 reads as 2元.
        assertEquals("2元", text(row(1)!!, R.id.tv_money))
    }

    @Test
    fun aClockInIsClaimedInFullAfterTheVideoOrInPart() {
        openClockIn(3, 1)
        row(0)!!.findViewById<View>(R.id.cd_btn_finish).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TaskAwardDialog
        assertEquals("+1000", text(dialog.window!!.decorView, R.id.tv_diamond_money))
        dialog.findViewById<View>(R.id.cd_btn).performClick()
        // The full claim goes through the video and reports type 2; the list is fetched again
        // after it.
        idleUntil { posted("/reward/task/getClockInList").size == 2 && row(0) != null }
        assertTrue(body("/reward/to/getTaskToReceive").contains(""""rewardTaskId":101,"rewardTaskType":2"""))

        row(0)!!.findViewById<View>(R.id.cd_btn_finish).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_bottom).performClick()
        idleUntil { posted("/reward/task/getClockInList").size == 3 }
        // The part claim, via tv_bottom, reports type 1 for the same entry.
        assertEquals("""{"rewardTaskId":101,"rewardTaskType":1}""", body("/reward/to/getPortionToReceive"))
    }

    @Test
    fun theRuleButtonOpensTheRulesAndTheirButtonClosesThem() {
        openClockIn(0, 0)
        main.findViewById<View>(R.id.ll_right_btn).performClick()
        val rules = ShadowDialog.getLatestDialog() as SignRuleDialog
        assertTrue(rules.isShowing)
        rules.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(rules.isShowing)
    }

    @Test
    fun aDroppedConnectionSaysSoAndKeepsThePage() {
        replies["/reward/task/getClockInList"] = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        main = startMain()
        main.findViewById<View>(R.id.rl_item_2).performClick()
        idleUntil { toastText() == "网络请求错误" }
        // With the list unreadable, the day count keeps its initial 0.
        assertEquals("0", text(main.window.decorView, R.id.tv_sign_day))
    }
}
