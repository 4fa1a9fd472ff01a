/*
 * Checks the withdraw tab, which rl_item_3 opens: the red packet and diamond option grids, one
 * selection shared across both, the conditions shown for the selected option, the withdrawal, and
 * the WeChat login it asks for when logged out. openWithdraw sets the stored login flags and the
 * withdrawInfo and balance replies, then waits for the diamond grid's second option. weChatReplies
 * plays a WeChat auth reply into WXEntryActivity, so a test taps the login button first and then
 * feeds in the outcome.
 */
package com.draroria.earnmore.tab

import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draroria.earnmore.AppTest
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.R
import com.draroria.earnmore.dialog.LoadingDialog
import com.draroria.earnmore.dialog.LoginCheckDialog
import com.draroria.earnmore.dialog.LoginDialog
import com.draroria.earnmore.dialog.WithdrawSuccessDialog
import com.draroria.earnmore.flutter.FlutterMainActivity
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.wxapi.WXEntryActivity
import com.draroria.earnmore.wxapi.WxLogin
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.flutter.embedding.android.FlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WithdrawFragmentTest : AppTest() {
    private lateinit var main: MainActivity

    /**
     * The page's root view; single() expects exactly one WithdrawFragment.
     */
    private fun page() = main.supportFragmentManager.fragments.filterIsInstance<WithdrawFragment>().single().requireView()

    private fun part(id: Int) = page().findViewById<View>(id)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * The position must already be bound, or the non-null assertion throws.
     */
    private fun option(part: Int, position: Int): View =
        part(part).findViewById<RecyclerView>(R.id.rcv_withdraw).findViewHolderForAdapterPosition(position)!!.itemView

    private fun selected(part: Int, position: Int) =
        option(part, position).findViewById<View>(R.id.tv_money_selected).visibility == View.VISIBLE

    /**
     * Red options: 0.3 with one withdrawal left, 50 needing 10 login days and level 26, 100
     * needing 30 days and level 27. Diamond options: 0.3 at 3000 and 1 at 10000.
     * diamondExchangeNum is diamonds over 10000, so 4000 gives 0.4.
     */
    private fun openWithdraw(loggedIn: Boolean, red: Double = 60.0, diamonds: Int = 4000, loginCount: Int = 12, level: Int = 20) {
        Api.SP.login = loggedIn
        Api.SP.isBind = loggedIn
        Api.SP.nickname = "小红"
        routes["/pay/withdraw/withdrawInfo"] = """{"diamondNum":$diamonds,"diamondExchangeNum":${diamonds / 10000.0},"rpExchangeNum":$red,"loginCount":$loginCount,"level":$level,
            "redWithdrawList":[{"id":1,"amount":0.3,"limitWithdrawTime":1},{"id":2,"amount":50,"loginLimit":10,"levelLimit":26},{"id":3,"amount":100,"loginLimit":30,"levelLimit":27}],
            "diamondWithdrawList":[{"id":11,"amount":0.3,"goldCondition":3000},{"id":12,"amount":1,"goldCondition":10000}]}"""
        routes["/user/user/getAccountBalance"] = """{"redPacketBalance":$red,"diamondBalance":$diamonds}"""
        main = startMain()
        main.findViewById<View>(R.id.rl_item_3).performClick()
        idleUntil {
            part(R.id.layout_diamond).findViewById<RecyclerView>(R.id.rcv_withdraw).findViewHolderForAdapterPosition(1) != null
        }
    }

    /**
     * Packs a SendAuth response with the given error code and code into a bundle, and sends it to
     * this app through the SDK's MMessageActV2 in the form WeChat uses. It then starts the
     * activity that this launched.
     */
    private fun weChatReplies(errCode: Int, code: String? = null) {
        val bundle = Bundle()
        SendAuth.Resp().apply {
            this.errCode = errCode
            this.code = code
        }.toBundle(bundle)
        val app = RuntimeEnvironment.getApplication()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            token = "com.tencent.mm.openapi.token"
            content = "weixin://sendresp?appid=${WxLogin.APP_ID}"
            this.bundle = bundle
        })
        // WeChat marks its replies with its token.
        start(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token"))
    }

    @Test
    fun showsTheBalancesAndTheOptionGrids() {
        openWithdraw(loggedIn = true, red = 1.5, diamonds = 4000, level = 7)
        // 4000 diamonds at 10000 per 元 reads 0.4元.
        assertEquals("4000 = 0.4元", text(part(R.id.layout_diamond), R.id.tv_red_bag_money))
        assertEquals("1.5元", text(part(R.id.layout_red_bag), R.id.tv_red_bag_money))
        assertEquals("0.3元", text(option(R.id.layout_red_bag, 0), R.id.tv_money_normal))
        // limitWithdrawTime 1 reads as one left; options without it hide the tag.
        assertEquals("剩余1次", text(option(R.id.layout_red_bag, 0), R.id.tv_btn_tag))
        assertEquals(View.GONE, option(R.id.layout_red_bag, 1).findViewById<View>(R.id.tv_btn_tag).visibility)
        assertEquals("1元", text(option(R.id.layout_diamond, 1), R.id.tv_money_normal))
        assertEquals(3, (part(R.id.layout_red_bag).findViewById<RecyclerView>(R.id.rcv_withdraw).layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
        assertEquals("等级：7", text(page(), R.id.tv_level))
        assertEquals("小红", text(page(), R.id.tv_user_name))
    }

    @Test
    fun oneOptionIsSelectedAcrossBothGridsAndItsFirstUnmetConditionShows() {
        openWithdraw(loggedIn = true, red = 60.0, diamonds = 4000, loginCount = 5, level = 20)
        option(R.id.layout_diamond, 1).performClick()
        idleUntil { selected(R.id.layout_diamond, 1) }
        // 4000 of the 10000 diamonds needed reads 40%.
        assertEquals("40%", text(part(R.id.layout_diamond), R.id.tv_count))
        assertEquals("拥有1万个钻石即可无门槛提现，当前4000个".replace("1万", "10000"), text(part(R.id.layout_diamond), R.id.tv_memo))

        // Enough money, too few login days: the days show, not the level.
        option(R.id.layout_red_bag, 1).performClick()
        idleUntil { selected(R.id.layout_red_bag, 1) }
        assertFalse(selected(R.id.layout_diamond, 1))
        assertEquals(View.GONE, part(R.id.layout_diamond).findViewById<View>(R.id.tv_memo).visibility)
        // 60 元 covers the 50 needed but 5 of 10 days does not, so the memo names the days.
        assertTrue(text(part(R.id.layout_red_bag), R.id.tv_memo).startsWith("需要累计登陆10天，当前累计登录5天"))
        assertEquals("50%", text(part(R.id.layout_red_bag), R.id.tv_count))

        // Too little money comes first.
        option(R.id.layout_red_bag, 2).performClick()
        idleUntil { selected(R.id.layout_red_bag, 2) }
        assertTrue(text(part(R.id.layout_red_bag), R.id.tv_memo).startsWith("需要累计红包金额100元，当前红包金额60元"))

        part(R.id.rl_withdraw_btn).performClick()
        // The button toasts the same unmet condition and sends nothing.
        assertEquals("条件不满足,需要累计红包金额100元，当前红包金额60元", toastText())
        assertTrue(posted("/pay/withdraw/withdraw").isEmpty())
    }

    @Test
    fun theLevelIsCheckedLastAndAMetOptionIsWithdrawn() {
        openWithdraw(loggedIn = true, red = 60.0, loginCount = 12, level = 20)
        part(R.id.rl_withdraw_btn).performClick()
        // With nothing selected, the button only asks for a type.
        assertEquals("请选择提现类型", toastText())
        option(R.id.layout_red_bag, 1).performClick()
        idleUntil { selected(R.id.layout_red_bag, 1) }
        // 60 元 and 12 days meet option 1, so level 20 of 26 is the condition left.
        assertTrue(text(part(R.id.layout_red_bag), R.id.tv_memo).startsWith("需要等级26级，当前等级20级"))

        option(R.id.layout_red_bag, 0).performClick()
        idleUntil { selected(R.id.layout_red_bag, 0) }
        part(R.id.rl_withdraw_btn).performClick()
        // The loading dialog shows while the request is in flight, and the success dialog replaces
        // it.
        assertTrue(ShadowDialog.getLatestDialog() is LoadingDialog)
        idleUntil { ShadowDialog.getLatestDialog() is WithdrawSuccessDialog }
        assertEquals("提现成功", toastText())
        // The request carries only the chosen option's id.
        assertEquals("""{"configId":1}""", body("/pay/withdraw/withdraw"))
        val success = ShadowDialog.getLatestDialog()
        assertEquals("0.3", success.findViewById<TextView>(R.id.tv_money).text.toString())
        // The page reloads its info after a success.
        idleUntil { posted("/pay/withdraw/withdrawInfo").size == 2 }
        success.findViewById<View>(R.id.cd_btn).performClick()
        idleUntil { main.supportFragmentManager.fragments.single { it.isVisible } is HomeFragment }
    }

    @Test
    fun aRefusedWithdrawalSaysWhy() {
        refusals["/pay/withdraw/withdraw"] = "红包余额不足"
        openWithdraw(loggedIn = true)
        option(R.id.layout_red_bag, 0).performClick()
        idleUntil { selected(R.id.layout_red_bag, 0) }
        part(R.id.rl_withdraw_btn).performClick()
        idleUntil { toastText() == "红包余额不足" }
        // Refused, the latest dialog, the loading one, is closed and no success dialog opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aWithdrawalAnsweredAfterThePageIsGoneShowsNoDialog() {
        openWithdraw(loggedIn = true)
        option(R.id.layout_red_bag, 0).performClick()
        idleUntil { selected(R.id.layout_red_bag, 0) }
        part(R.id.rl_withdraw_btn).performClick()
        val page = main.supportFragmentManager.fragments.filterIsInstance<WithdrawFragment>().single()
        // The fragment is removed before the reply arrives; the success toast still comes, but no
        // success dialog does.
        main.supportFragmentManager.beginTransaction().remove(page).commitNow()
        idleUntil { toastText() == "提现成功" }
        assertFalse(ShadowDialog.getLatestDialog() is WithdrawSuccessDialog)
    }

    @Test
    fun withdrawingLoggedOutAsksForTheWeChatLoginWhichStoresTheUser() {
        routes["/user/user/login"] = """{"token":"t2","nickName":"微信用户","headImage":"","isBind":true}"""
        openWithdraw(loggedIn = false)
        assertEquals("请登录", text(page(), R.id.tv_user_name))
        part(R.id.rl_withdraw_btn).performClick()
        val login = ShadowDialog.getLatestDialog() as LoginDialog
        // The login dialog shows the red balance, 60.
        idleUntil { login.findViewById<TextView>(R.id.tv_money).text == "60" }
        login.findViewById<View>(R.id.cd_login_btn).performClick()
        weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-code")
        idleUntil { !login.isShowing }
        // The code from WeChat is posted to login; the reply's name and bind flag are stored and
        // shown, and the level stays as withdrawInfo gave it.
        assertEquals("""{"code":"wx-code"}""", body("/user/user/login"))
        assertEquals("登录成功", toastText())
        assertTrue(Api.SP.login && Api.SP.isBind)
        assertEquals("微信用户", text(page(), R.id.tv_user_name))
        assertEquals("等级：20", text(page(), R.id.tv_level))

        // Logged in and bound, the name opens nothing.
        part(R.id.tv_user_name).performClick()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is LoginDialog })
    }

    @Test
    fun aDeniedCancelledOrRefusedLoginLogsNobodyIn() {
        openWithdraw(loggedIn = false)
        part(R.id.cd_head).performClick()
        val login = ShadowDialog.getLatestDialog() as LoginDialog
        login.findViewById<View>(R.id.cd_login_btn).performClick()
        // Denied and cancelled replies toast and post nothing, and the dialog stays.
        weChatReplies(BaseResp.ErrCode.ERR_AUTH_DENIED)
        assertEquals("登录失败", toastText())
        login.findViewById<View>(R.id.cd_login_btn).performClick()
        weChatReplies(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("取消登录", toastText())
        assertTrue(login.isShowing)
        assertFalse(Api.SP.login)
        assertTrue(posted("/user/user/login").isEmpty())

        // A refused login keeps the dialog and leaves no loading dialog showing.
        refusals["/user/user/login"] = "登录失效"
        login.findViewById<View>(R.id.cd_login_btn).performClick()
        weChatReplies(BaseResp.ErrCode.ERR_OK, "old-code")
        idleUntil { toastText() == "登录失效" }
        assertTrue(login.isShowing)
        assertFalse(ShadowDialog.getShownDialogs().any { it is LoadingDialog && it.isShowing })
    }

    @Test
    fun theLoginAgreementTogglesAndMustBeAcceptedFirst() {
        openWithdraw(loggedIn = false)
        part(R.id.tv_user_name).performClick()
        val login = ShadowDialog.getLatestDialog() as LoginDialog
        val yes = login.findViewById<View>(R.id.cd_check_yes)
        val no = login.findViewById<View>(R.id.cd_check_no)
        // The agreement starts accepted; tapping yes unchecks it and shows no.
        assertEquals(View.VISIBLE, yes.visibility)
        yes.performClick()
        assertEquals(View.VISIBLE, no.visibility)
        login.findViewById<View>(R.id.cd_login_btn).performClick()
        // Logging in with the agreement unchecked opens LoginCheckDialog; its no leaves the
        // agreement unchecked and its yes accepts it.
        val check = ShadowDialog.getLatestDialog() as LoginCheckDialog
        check.findViewById<View>(R.id.cd_check_no).performClick()
        assertEquals(View.VISIBLE, no.visibility)
        login.findViewById<View>(R.id.cd_login_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cd_check_yes).performClick()
        assertEquals(View.VISIBLE, yes.visibility)
        assertEquals(View.GONE, no.visibility)
    }

    @Test
    fun recordSettingsAndTheAgreementLinksOpenTheirFlutterPages() {
        openWithdraw(loggedIn = true)
        // Checks that the next started activity is FlutterMainActivity and returns its route.
        fun opened() = shadowOf(main).nextStartedActivity.let {
            assertEquals(FlutterMainActivity::class.java.name, it.component?.className)
            it.getStringExtra(FlutterActivity.EXTRA_ROUTE)
        }
        part(R.id.ll_record).performClick()
        assertEquals("withdrawRecord", opened())
        part(R.id.ll_setting).performClick()
        assertEquals("settings", opened())

        // Unbound, the name opens the login dialog, whose privacy text carries a clickable span.
        Api.SP.isBind = false
        part(R.id.tv_user_name).performClick()
        val privacy = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_privacy)
        (privacy.text as Spanned).getSpans(0, privacy.text.length, ClickableSpan::class.java)[0].onClick(privacy)
        // The span opens the web route, with the title and url as query parameters.
        val web = android.net.Uri.parse(opened())
        assertEquals("web", web.path)
        assertEquals("隐私协议", web.getQueryParameter("title"))
        assertEquals("https://h5.app.example/agreement/privacy.html", web.getQueryParameter("url"))
    }
}
