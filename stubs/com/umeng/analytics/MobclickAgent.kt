// Stand-in for Umeng's analytics (com.umeng.analytics): events are kept in memory, in the order
// they were sent, instead of being uploaded.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    val events = mutableListOf<String>()

    fun onEvent(context: Context?, eventId: String) {
        events.add(eventId)
    }

    fun onEventObject(context: Context?, eventId: String, map: Map<String, Any?>) {
        events.add(eventId)
    }

    fun onKillProcess(context: Context) {}
}
