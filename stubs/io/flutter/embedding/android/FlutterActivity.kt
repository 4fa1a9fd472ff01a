// Stand-in for Flutter's Android embedding (io.flutter.embedding.android): no Flutter engine runs;
// the activity shows its route and the route's arguments as plain text.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

/**
 * No Flutter engine runs: the route extra is parsed as a URI and shown as its path, then one
 * "name: value" line per query parameter.
 */
open class FlutterActivity : Activity() {
    class NewEngineIntentBuilder(private val activityClass: Class<out FlutterActivity>) {
        private var route = "/"

        fun initialRoute(route: String) = apply { this.route = route }

        fun build(context: Context): Intent = Intent(context, activityClass).putExtra(EXTRA_ROUTE, route)
    }

    companion object {
        const val EXTRA_ROUTE = "route"
    }

    open fun getInitialRoute(): String = intent.getStringExtra(EXTRA_ROUTE) ?: "/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val route = Uri.parse(getInitialRoute())
        val lines = listOf(route.path ?: "/") + route.queryParameterNames.map { "$it: ${route.getQueryParameter(it)}" }
        setContentView(TextView(this).apply {
            text = lines.joinToString("\n")
            textSize = 16f
            setPadding(32, 96, 32, 32)
        })
    }
}
