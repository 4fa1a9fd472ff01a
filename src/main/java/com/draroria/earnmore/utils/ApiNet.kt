package com.draroria.earnmore.utils

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.GsonUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ApiNet {
    companion object {
        val instance: ApiNet by lazy(ApiNetInstanceFactory)
    }

    /**
     * The backend's address; by default the stub server of stubs/server on this machine.
     */
    var baseUrl = "http://127.0.0.1:8901"

    val mClient = OkHttpClient()

    /**
     * Results are posted here so that they reach the views on the main thread.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * params go as a JSON body; the device and the logged-in user go as headers.
     */
    fun createRequest(path: String, params: Map<String, Any?>?, method: String): Request =
        Request.Builder()
            .url(baseUrl + path)
            .header("deviceId", Api.SP.deviceId)
            .header("token", Api.SP.token)
            .method(method.uppercase(), GsonUtils.toJson(params.orEmpty()).toRequestBody("application/json".toMediaType()))
            .build()
}
