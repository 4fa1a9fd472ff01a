package com.draroria.earnmore

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.ApiNet
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/**
 * A local backend for the app under test: each path answers the data set in [routes] (or a
 * refusal set in [refusals], or a whole reply set in [replies]), and every request is kept in [requests].
 */
abstract class AppTest {
    private val server = MockWebServer()
    val routes = mutableMapOf<String, String>()
    val refusals = mutableMapOf<String, String>()
    val replies = mutableMapOf<String, MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.path ?: ""
                replies[path]?.let { return it }
                refusals[path]?.let { return MockResponse().setBody("""{"code":1,"msg":"$it","success":false}""") }
                return MockResponse().setBody("""{"code":0,"msg":"success","success":true,"data":${routes[path] ?: "null"}}""")
            }
        }
        server.start()
        // Animation frames come only as idleUntil moves the clock, so a running animation can't
        // keep the looper busy for ever.
        ShadowChoreographer.setPaused(true)
        // utilcode keeps the first test's Application; each test brings its own.
        Utils.init(RuntimeEnvironment.getApplication())
        SPUtils.getInstance().clear()
        ApiNet.instance.baseUrl = server.url("/").toString().trimEnd('/')
    }

    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun stopServer() {
        controllers.forEach { it.pause().stop().destroy() }
        server.shutdown()
    }

    /** Creates and shows an activity; it is destroyed after the test, with its timers. */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }.get()

    /** MainActivity on the home tab; the new-user red packet shows only for [newUser]. */
    fun startMain(newUser: Boolean = false): MainActivity {
        Api.SP.setReciveNewRed(!newUser)
        return start(MainActivity::class.java)
    }

    /** The JSON body of the last request to [path]. */
    fun body(path: String): String = posted(path).last().body.clone().readUtf8()

    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) =
        idleUntil(timeoutMs, { "requests: ${requests.map { it.path }}" }, done)

    /** The device loses its network. */
    fun offline() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(manager).setActiveNetworkInfo(null)
    }

    fun posted(path: String) = requests.filter { it.path == path }

    /** utilcode's toasts carry their text in their own view. */
    fun toastText(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}

/** Runs the main looper, with short waits for the network and the app's timers, until [done] holds. */
fun idleUntil(timeoutMs: Long, state: () -> String = { "" }, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // The simulated clock runs ahead of the real one, for the app's posted delays and animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out; ${state()}" }
        Thread.sleep(10)
    }
}

/** Lets the app run for [ms] of real time. */
fun settle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    idleUntil(ms + 5000) { System.currentTimeMillis() > end }
}
