/*
 * Opens Flutter screens by their initial route, each in a new Flutter engine; the public helpers
 * only choose the route string.
 */
package com.draroria.earnmore.flutter

import android.content.Context
import android.net.Uri
import io.flutter.embedding.android.FlutterActivity

/**
 * The pages made in Flutter: the withdrawal record, the settings and a web page.
 */
class FlutterMainActivity : FlutterActivity() {
    companion object {
        fun startWithdrawRecord(context: Context) = start(context, "withdrawRecord")

        fun startSettings(context: Context) = start(context, "settings")

        /**
         * Uri.Builder encodes both values, so startWeb(ctx, "Rules", u) gives the route
         * web?title=Rules&url= followed by u percent-encoded.
         */
        fun startWeb(context: Context, title: String, url: String) = start(
            context,
            Uri.Builder().path("web").appendQueryParameter("title", title).appendQueryParameter("url", url).build().toString()
        )

        /**
         * Every call builds an intent for a fresh engine with the given route.
         */
        private fun start(context: Context, route: String) {
            context.startActivity(NewEngineIntentBuilder(FlutterMainActivity::class.java).initialRoute(route).build(context))
        }
    }
}
