/*
 * Handles the server reply to a box-reward claim. A nonzero code only shows the server message as
 * a toast. On code 0 it resets boxTime and asks for fresh box status. It then starts a coroutine
 * on the fragment that fetches the user's home info off the caller's dispatcher, stores it, starts
 * the diamond animation with the reward's allDiamond total and refreshes the screen.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.HomeInfoEntity
import com.draroria.earnmore.entity.RewardResultEntity
import com.draroria.earnmore.utils.AnimaUtils
import com.draroria.earnmore.utils.ApiNet
import com.draroria.earnmore.utils.parseEntity
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Response

class GetBoxRewardResultRunnable(
    private val str: String,
    private val fragment: HomeFragment
) : Runnable {

    override fun run() {
        // Gson needs the full generic type BaseEntity<RewardResultEntity> so that data is parsed
        // as a RewardResultEntity.
        val data = parseEntity<RewardResultEntity>(
            str,
            GsonUtils.getType(BaseEntity::class.java, RewardResultEntity::class.java)
        )
        if (data.code != 0) {
            ToastUtils.showShort(data.msg)
        } else {
            fragment.boxTime = 0
            fragment.requestForBox()
            fragment.launch {
                // call.execute() blocks, so the fetch runs on Dispatchers.Default. The result then
                // comes back to the coroutine's own context for the view work.
                val homeEntityNew = withContext(Dispatchers.Default) {
                    // Every failure path returns an entity with code -1 and null data.
                    if (!NetworkUtils.isConnected()) {
                        return@withContext BaseEntity<HomeInfoEntity>(-1, null, "当前网络不可用", false)
                    }
                    val request = ApiNet.instance.createRequest("/user/user/getIndexUser", null, "post")
                    val call: Call = ApiNet.instance.mClient.newCall(request)
                    val response: Response = try {
                        call.execute()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return@withContext BaseEntity<HomeInfoEntity>(-1, null, "网络请求错误", false)
                    }
                    if (response.code == 200) {
                        // string() reads the whole body and closes it, and a missing body becomes
                        // an empty string.
                        val resData = response.body?.string() ?: ""
                        LogUtils.e(call.request().url, call.request().headers, resData)
                        parseEntity<HomeInfoEntity>(resData, GsonUtils.getType(BaseEntity::class.java, HomeInfoEntity::class.java))
                    } else {
                        LogUtils.e(call.request().url, call.request().headers, response.code, response.message)
                        // The body is not read on this path, so the response is closed here to
                        // release it.
                        response.close()
                        BaseEntity<HomeInfoEntity>(-1, null, response.message.ifEmpty { "网络请求错误" }, false)
                    }
                }
                // After a locally built failure entity, this sets homeEntity to null.
                fragment.homeEntity = homeEntityNew.data
                // The lambda given to AnimaUtils.start also calls refreshData. The screen is
                // refreshed right after the animation starts and again whenever AnimaUtils invokes
                // that lambda.
                AnimaUtils.start(
                    null,
                    null,
                    null,
                    data.data?.allDiamond,
                    fragment.baseView.findViewById(R.id.iv_diamond),
                    fragment.baseView.findViewById(R.id.rl_diamond)
                ) {
                    fragment.refreshData()
                }
                fragment.refreshData()
            }
        }
    }
}
