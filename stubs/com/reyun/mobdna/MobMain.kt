// Stand-in for the MobDNA device SDK (com.reyun.mobdna): init takes the keys and answers with the
// OAID it was given.
package com.reyun.mobdna

import android.content.Context

class MobMain private constructor() {
    companion object {
        private val instance = MobMain()

        fun getInstance() = instance
    }

    fun init(context: Context, channel: String, oaid: String, appKey: String, callback: (String) -> Unit): Boolean {
        callback(oaid)
        return appKey.isNotEmpty()
    }
}

object Models {
    fun cc() {}
}
