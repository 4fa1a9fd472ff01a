/*
 * Handles a box-reward request that got an unsuccessful HTTP reply. It turns the reply's status
 * message into a failure entity and shows that message as a short toast.
 */
package com.draroria.earnmore.tab

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.GsonUtils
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

class GetBoxRewardResponseErrorRunnable(
    private val response: Response,
    private val fragment: HomeFragment
) : Runnable {

    override fun run() {
        // Nothing is parsed from the body. The message comes from the HTTP status message, and a
        // fixed text replaces it when the status message is empty.
        val data = BaseEntity<RewardResultEntity>(
            -1,
            null,
            response.message.ifEmpty { "网络请求错误" },
            false
        )
        if (data.code != 0) {
            // The toast shows whichever message was chosen for the entity built above.
            ToastUtils.showShort(data.msg)
        } else {
            fragment.boxTime = 0
            fragment.requestForBox()
            fragment.launch {
                val homeEntityNew = withContext(Dispatchers.Default) {
                    if (!NetworkUtils.isConnected()) {
                        return@withContext BaseEntity<HomeInfoEntity>(-1, null, "当前网络不可用", false)
                    }
                    val request = ApiNet.instance.createRequest("/user/user/getIndexUser", null, "post")
                    val call: Call = ApiNet.instance.mClient.newCall(request)
                    val resp: Response = try {
                        call.execute()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return@withContext BaseEntity<HomeInfoEntity>(-1, null, "网络请求错误", false)
                    }
                    if (resp.code == 200) {
                        val resData = resp.body?.string() ?: ""
                        LogUtils.e(call.request().url, call.request().headers, resData)
                        parseEntity<HomeInfoEntity>(resData, GsonUtils.getType(BaseEntity::class.java, HomeInfoEntity::class.java))
                    } else {
                        LogUtils.e(call.request().url, call.request().headers, resp.code, resp.message)
                        resp.close()
                        BaseEntity<HomeInfoEntity>(-1, null, resp.message.ifEmpty { "网络请求错误" }, false)
                    }
                }
                fragment.homeEntity = homeEntityNew.data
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
