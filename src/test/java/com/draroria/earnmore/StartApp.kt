package com.draroria.earnmore

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.draroria.earnmore.launch.LaunchActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command's run (build/start.sh, not part of the tests): the app from LaunchActivity,
 * under Robolectric, against the backend stand-in that build/start.sh starts, as a first-time user
 * taps through the agreement and device dialogs to the home tab, closes the new-user red packet
 * and opens the other tabs.
 * A PNG of each screen goes to target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val dir = File("target/screens").apply { mkdirs() }

    @Test
    fun start() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        screen(launch, "1-agreement")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        screen(launch, "2-device")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        idleUntil(10000) { launch.findViewById<ViewGroup>(R.id.fl_splash).childCount > 0 }
        screen(launch, "3-splash")
        idleUntil(10000) { shadowOf(launch).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        screen(main, "4-home-new-user")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_top_close).performClick()
        idleUntil(10000) { !ShadowDialog.getLatestDialog().isShowing }
        screen(main, "5-home")
        listOf("6-task", "7-clock-in", "8-withdraw").forEachIndexed { i, name ->
            main.findViewById<View>(listOf(R.id.rl_item_1, R.id.rl_item_2, R.id.rl_item_3)[i]).performClick()
            screen(main, name)
        }
    }

    /** Lets the images arrive, then draws the activity and the dialogs on it. */
    private fun screen(activity: Activity, name: String) {
        settle(1500)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.window!!.decorView.draw(canvas) }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png")
    }
}
