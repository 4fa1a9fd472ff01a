/*
 * Drives LaunchActivity under Robolectric through its two start-up dialogs, with the base class's
 * per-path reply maps standing in for the backend. The agreement dialog shows first and the device
 * dialog follows after its OK. The tests check where each path ends: MainActivity with the stored
 * token and ad config, the device dialog kept on an empty reply, or the app finishing on cancel.
 * One test also checks that LoginDialog's back handling depends on the activity beneath it.
 */
package com.draroria.earnmore.launch

import android.view.View
import com.draroria.earnmore.AppTest
import com.draroria.earnmore.MainActivity
import com.draroria.earnmore.R
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.dialog.LoadingDialog
import com.draroria.earnmore.dialog.LoginDialog
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest : AppTest() {
    @Test
    fun firstStartAgreesRegistersTheDeviceAndOpensMain() {
        // The token in this reply is expected as the token header of the later adConfig request,
        // so the device call has to finish before the config fetch.
        routes["/user/user/isNewDevice"] = """{"token":"t1","userId":7,"nickName":"游客","isValidDevice":true,"isNewDevice":true,"isReciveNewRed":true}"""
        routes["/reward/home/adConfig"] = """{"adscene":{"splash":"s1","reward":"r1"},"scene":{"hbbq":"h1"}}"""
        val activity = start(LaunchActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        // The first OK accepts the agreement; the second, on the device dialog that then shows,
        // sends the device request.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        assertTrue(Api.SP.agreePrivacy)
        assertEquals("t1", Api.SP.token)
        assertTrue(Api.SP.isReciveNewRed())
        assertEquals("h1", MyUser.adConfig?.scene?.hbbq)
        assertEquals("t1", posted("/reward/home/adConfig").single().getHeader("token"))
    }

    @Test
    fun anEmptyDeviceReplyKeepsTheDeviceDialogAndSaysSo() {
        replies["/user/user/isNewDevice"] = MockResponse().setBody("")
        start(LaunchActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        val device = ShadowDialog.getLatestDialog()
        device.findViewById<View>(R.id.btn_ok).performClick()
        // An empty body is expected to end in this toast, with the device dialog still up and no
        // loading dialog left showing.
        idleUntil { toastText() == "网络请求错误" }
        assertTrue(device.isShowing)
        assertFalse(ShadowDialog.getShownDialogs().any { it is LoadingDialog && it.isShowing })
    }

    @Test
    fun cancellingTheAgreementEndsTheApp() {
        val activity = start(LaunchActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(activity.isFinishing)
        // Cancelling before agreeing is expected to send no request at all.
        assertTrue(requests.isEmpty())
    }

    @Test
    fun theLoginDialogIgnoresBackOnlyOverLaunchActivity() {
        val launch = start(LaunchActivity::class.java)
        val overLaunch = LoginDialog(launch).apply { show() }
        overLaunch.onBackPressed()
        assertTrue(overLaunch.isShowing)
        val overMain = LoginDialog(startMain()).apply { show() }
        overMain.onBackPressed()
        assertFalse(overMain.isShowing)
    }
}
