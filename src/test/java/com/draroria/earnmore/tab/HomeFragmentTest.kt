package com.draroria.earnmore.tab

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draroria.earnmore.AppTest
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.R
import com.draroria.earnmore.settle
import com.draroria.earnmore.dialog.CircleAwardDialog
import com.draroria.earnmore.dialog.PersonNewDialog
import com.draroria.earnmore.dialog.VideoDiamondDialog
import com.draroria.earnmore.otherViews.CircularProgressView
import com.draroria.earnmore.utils.Api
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
class HomeFragmentTest : AppTest() {
    private lateinit var main: MainActivity

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun visible(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    private fun click(id: Int) = main.findViewById<View>(id).performClick()

    /**
     * count is the rounds already done, shown as "count/3"; red is the red packet balance shown
     * with a 元 suffix; diamond is the diamond balance.
     */
    private fun home(count: Int, red: Double, diamond: Int) {
        routes["/user/user/getIndexUser"] = """{"aroundRedCont":$count,"redPacketBalance":$red,"diamondBalance":$diamond}"""
    }

    @Test
    fun theFeedPlaysInItsFrameAndDrivesTheRing() {
        home(0, 0.0, 0)
        main = startMain()
        // The feed is expected to sit as the single child of fl_videos before the ring is read.
        idleUntil { main.findViewById<ViewGroup>(R.id.fl_videos).childCount == 1 }
        val ring = main.findViewById<CircularProgressView>(R.id.progress_home)
        idleUntil { ring.progress >= 3 }
        // Pausing the first child fragment of the first page fragment stops the feed, so the ring
        // must hold still over the next 600 ms.
        main.supportFragmentManager.fragments[0].childFragmentManager.fragments[0].onPause()
        settle(500)
        val paused = ring.progress
        settle(600)
        assertEquals(paused, ring.progress)
    }

    @Test
    fun aFullRingClaimsTheNextRoundAndTheBalanceFollows() {
        home(1, 0.5, 10)
        main = startMain()
        idleUntil { text(R.id.tv_red_count) == "1/3" }
        // The reply the page should read after the ring fills and claims, so the count moves from
        // 1/3 to 2/3 and the balance to 0.53元; the 20 s wait covers a full ring.
        home(2, 0.53, 10)
        idleUntil(20000) { text(R.id.tv_red_count) == "2/3" }
        // The claim posts the round count the page held before it, here 1.
        assertEquals("""{"aroundCount":1}""", body("/reward/home/aroundToReceive"))
        assertEquals("0.53元", text(R.id.tv_red_bag_money))
    }

    @Test
    fun atThreeRoundsTheRingOnlyClaimsWhenTappedAndThePartLinkTakesThePart() {
        home(3, 1.0, 100)
        routes["/reward/home/aroundRedReward"] = """{"allRed":0.5,"allDiamond":200,"portionRed":0.2}"""
        main = startMain()
        idleUntil { text(R.id.tv_red_count) == "3/3" }
        // At 3/3 with the ring not yet full, a tap must not fetch the award.
        click(R.id.ll_circle)
        assertTrue(posted("/reward/home/aroundRedReward").isEmpty())
        // rl_wechat showing marks the full ring; at three rounds the ring claims nothing by
        // itself.
        idleUntil(20000) { visible(R.id.rl_wechat) }
        assertTrue(posted("/reward/home/aroundToReceive").isEmpty())
        click(R.id.ll_circle)
        idleUntil { ShadowDialog.getLatestDialog() is CircleAwardDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("只领0.2红包", dialog.findViewById<TextView>(R.id.tv_bottom).text.toString())
        // Set before the part claim so the refreshed page reads 0/3 and 1.2元.
        home(0, 1.2, 100)
        dialog.findViewById<View>(R.id.tv_bottom).performClick()
        idleUntil { text(R.id.tv_red_count) == "0/3" }
        // The part claim posts all three rounds it settles.
        assertEquals("""{"aroundCount":3}""", body("/reward/home/aroundToReceive"))
        assertEquals("1.2元", text(R.id.tv_red_bag_money))
    }

    @Test
    fun anUnreadableOrRefusedRingClaimLetsTheUserTryAgain() {
        home(3, 1.0, 100)
        // An empty award reply is expected to toast a failure; the refusal then makes the later
        // part claim fail too.
        replies["/reward/home/aroundRedReward"] = MockResponse().setBody("")
        refusals["/reward/home/aroundToReceive"] = "领取失败"
        main = startMain()
        idleUntil(20000) { visible(R.id.rl_wechat) }
        click(R.id.ll_circle)
        idleUntil { toastText() == "获取红包信息失败" }
        // Clearing replies lets the route serve the award again for the retry.
        replies.clear()
        routes["/reward/home/aroundRedReward"] = """{"allRed":0.5,"allDiamond":200,"portionRed":0.2}"""
        click(R.id.ll_circle)
        idleUntil { ShadowDialog.getLatestDialog() is CircleAwardDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_bottom).performClick()
        idleUntil { toastText() == "领取失败，请稍后再试" }
        settle(500)
        // After a failed claim the ring is expected back below half rather than held full, and a
        // tap must fetch the award a second time.
        assertTrue(main.findViewById<CircularProgressView>(R.id.progress_home).progress < 50)
        click(R.id.ll_circle)
        settle(300)
        assertEquals(2, posted("/reward/home/aroundRedReward").size)
    }

    @Test
    fun atThreeRoundsTheAwardOpensByItselfAndTheVideoTakesAll() {
        home(3, 1.0, 100)
        routes["/reward/home/aroundRedReward"] = """{"allRed":0.5,"allDiamond":200,"portionRed":0.2}"""
        routes["/reward/home/aroundAllReward"] = """{"allRed":0.5,"allDiamond":200}"""
        main = startMain()
        // With no tap, a full ring at three rounds is expected to open the award dialog itself;
        // the 40 s wait covers the fill.
        idleUntil(40000) { ShadowDialog.getLatestDialog() is CircleAwardDialog }
        home(0, 1.5, 300)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cd_btn).performClick()
        idleUntil { text(R.id.tv_diamond_money) == "300" }
        // Taking all through the video posts an adId with the claim.
        assertTrue(body("/reward/home/aroundAllReward").contains("adId"))
        assertEquals("1.5元", text(R.id.tv_red_bag_money))
        assertEquals("0/3", text(R.id.tv_red_count))
    }

    /** The home page with an open box: 3 of 20 opened, no wait, and a claim gives 50 diamonds. */
    private fun startWithAnOpenBox() {
        // count 3 of 20 leaves 17 opens, which the dialog text reads; countdown 0 shows the box at
        // once and starts its 120 s count, so the time reads 01:5x.
        routes["/reward/home/aroundBox"] = """{"count":3,"countdown":0,"beginAroundTime":"b1","diamond":50}"""
        routes["/reward/home/boxToReceive"] = """{"diamondReward":50}"""
        home(0, 0.0, 10)
        main = startMain()
    }

    @Test
    fun theOpenBoxPlaysTheVideoAndItsDiamondsReachTheBalance() {
        startWithAnOpenBox()
        idleUntil { visible(R.id.ll_box) && text(R.id.tv_box_time).startsWith("01:5") }
        click(R.id.ll_box)
        val dialog = ShadowDialog.getLatestDialog() as VideoDiamondDialog
        assertEquals("仅剩余17次机会", dialog.findViewById<TextView>(R.id.tv_bottom).text.toString())
        // Replies picked up after the claim: a box with a countdown, which hides it, and the new
        // balance.
        routes["/reward/home/aroundBox"] = """{"count":4,"countdown":60000,"beginAroundTime":"b2","diamond":60}"""
        home(0, 0.0, 60)
        idleUntil { dialog.findViewById<TextView>(R.id.tv_timer).text.isNotEmpty() }
        dialog.findViewById<View>(R.id.cd_btn).performClick()
        idleUntil { text(R.id.tv_diamond_money) == "60" }
        // The claim carries the beginAroundTime of the box that was open, b1, not the one just
        // set.
        assertTrue(body("/reward/home/boxToReceive").contains(""""beginAroundTime":"b1""""))
        idleUntil { !visible(R.id.ll_box) }
    }

    @Test
    fun aBoxClaimWhoseHomeInfoConnectionDropsStillEnds() {
        startWithAnOpenBox()
        idleUntil { visible(R.id.ll_box) && text(R.id.tv_diamond_money) == "10" }
        click(R.id.ll_box)
        // The index fetch that follows the claim drops its connection.
        replies["/user/user/getIndexUser"] = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cd_btn).performClick()
        idleUntil { posted("/reward/home/boxToReceive").isNotEmpty() }
        // The failed fetch leaves no home info, and the page shows that.
        idleUntil { text(R.id.tv_diamond_money) == "0" }
    }

    @Test
    fun theBoxShowsOnlyOnceItsCountdownEndsAndNeverAfterTwentyOpens() {
        routes["/reward/home/aroundBox"] = """{"count":19,"countdown":2500,"beginAroundTime":"b1","diamond":50}"""
        main = startMain()
        idleUntil { posted("/reward/home/aroundBox").isNotEmpty() }
        // One extra idle pass lets the box reply be applied before checking that the box is still
        // hidden.
        idleUntil { true }
        assertFalse(visible(R.id.ll_box))
        // 2500 ms round down to two whole seconds, then the open box counts down its 120 s.
        idleUntil(6000) { visible(R.id.ll_box) }
        assertTrue(text(R.id.tv_box_time), text(R.id.tv_box_time) in setOf("02:00", "01:59", "01:58"))

        // At count 20 asking again hides the box, and it must stay hidden.
        routes["/reward/home/aroundBox"] = """{"count":20,"countdown":0,"beginAroundTime":"b2","diamond":50}"""
        main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requestForBox()
        idleUntil { !visible(R.id.ll_box) }
        settle(1500)
        assertFalse(visible(R.id.ll_box))
    }

    @Test
    fun theBarrageRunsTheWithdrawalsAndItsSwitchStopsAndRestartsIt() {
        routes["/pay/withdraw/recordSuccessList"] = """[{"barrageContent":"小明成功提现0.3元","headImage":""}]"""
        main = startMain()
        val barrage = main.findViewById<ViewGroup>(R.id.barrage_view)
        idleUntil { barrage.childCount > 0 }
        assertEquals("小明成功提现0.3元", barrage.getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString())
        // Switching off hides the view at once; its children are expected to clear within 15 s,
        // and switching on refills it.
        click(R.id.iv_barrage_switch)
        assertFalse(visible(R.id.barrage_view))
        idleUntil(15000) { barrage.childCount == 0 }
        click(R.id.iv_barrage_switch)
        assertTrue(visible(R.id.barrage_view))
        idleUntil { barrage.childCount > 0 }
    }

    @Test
    fun theNewUserRedPacketIsClaimedWithTheVideoAndNotShownAgain() {
        // The new-user claim replies with a bare number.
        routes["/reward/home/newUserToReceive"] = "0.5"
        home(0, 0.0, 0)
        main = startMain(newUser = true)
        val dialog = ShadowDialog.getLatestDialog() as PersonNewDialog
        home(0, 0.5, 0)
        idleUntil { true }
        // cd_btn watches the video and claims; the body carries adrecourcePrice and the claim is
        // stored so the dialog is not shown again.
        dialog.findViewById<View>(R.id.cd_btn).performClick()
        idleUntil { !dialog.isShowing }
        assertTrue(body("/reward/home/newUserToReceive").contains("adrecourcePrice"))
        idleUntil { text(R.id.tv_red_bag_money) == "0.5元" }
        assertTrue(Api.SP.isReciveNewRed())
    }

    @Test
    fun aRefusedOrOfflineNewUserClaimKeepsTheDialogAndSaysWhy() {
        refusals["/reward/home/newUserToReceive"] = "新人红包已领取"
        main = startMain(newUser = true)
        val dialog = ShadowDialog.getLatestDialog() as PersonNewDialog
        // Closing via iv_top_close still posts a claim, with an empty body; refused, the message
        // toasts and the dialog stays.
        dialog.findViewById<View>(R.id.iv_top_close).performClick()
        idleUntil { toastText() == "新人红包已领取" }
        assertEquals("{}", body("/reward/home/newUserToReceive"))
        assertTrue(dialog.isShowing)
        assertFalse(Api.SP.isReciveNewRed())

        // Offline, the claim is stopped before sending: the toast is there at once and the post
        // count stays 1.
        offline()
        dialog.findViewById<View>(R.id.iv_top_close).performClick()
        assertEquals("当前网络不可用", toastText())
        assertEquals(1, posted("/reward/home/newUserToReceive").size)
    }

    @Test
    fun theWithdrawButtonsOpenTheWithdrawTab() {
        main = startMain()
        // Both buttons switch to the withdraw tab; rl_item_0 returns home between them.
        for (button in listOf(R.id.cd_btn_withdraw, R.id.cd_btn_withdraw_1)) {
            click(button)
            idleUntil { main.supportFragmentManager.fragments.single { it.isVisible } is com.draroria.earnmore.tab.WithdrawFragment }
            main.findViewById<View>(R.id.rl_item_0).performClick()
            idleUntil { main.supportFragmentManager.fragments.single { it.isVisible } is HomeFragment }
        }
    }
}
