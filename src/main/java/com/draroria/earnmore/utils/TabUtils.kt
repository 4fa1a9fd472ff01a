/*
 * Drives a tab bar through one shared, lazily created instance. Callers first pass parallel lists
 * of tab views, icons, icon resources and titles to setupDataSource, which wires click listeners,
 * collects a badge TextView for each of the first four tabs and paints the selection. After that,
 * selection changes either by a tap, which fires onClick, or by showIndex, which fires callback;
 * both repaint through refreshView. refreshTags fetches per-tab counts over HTTP and hands them to
 * showTag, which hides or fills each badge. setupDataSource must run first, because the other
 * calls read the lateinit lists and tagList it fills.
 */
package com.draroria.earnmore.utils

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.BaseEntity
import com.draroria.earnmore.entity.StayEntity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Description: Tab选中切换工具类，通过setupDataSource配置数据源
 */
class TabUtils {
    companion object {
        /**
         * Every companion call reads and writes this single object, so a later setupDataSource
         * replaces the lists, selection and badges left by an earlier one.
         */
        private val instance: TabUtils by lazy { TabUtils() }
        /**
         * Replaces the callback that showIndex fires.
         */
        fun setCallback(callback: ((Int) -> Unit)?) {
            instance.callback = callback
        }

        /**
         * Skips the update when index is already current, so callback only sees real changes:
         * calling showIndex(2) while tab 2 is selected does nothing. The index is not
         * range-checked; an index outside contentViews leaves every tab drawn unselected.
         */
        fun showIndex(index: Int) {
            if (instance.currentIndex != index) {
                instance.currentIndex = index
                instance.refreshView()
                instance.callback?.invoke(index)
            }
        }

        fun setupDataSource(
            contentViews: List<View>,
            imageViews: List<ImageView>,
            images: List<Int>,
            selectImages: List<Int>,
            titles: List<TextView>,
            textColor: Int,
            textSelectColor: Int,
            currentIndex: Int = 0,
        ) {
            instance.contentViews = contentViews
            instance.imageViews = imageViews
            instance.images = images
            instance.selectImages = selectImages
            instance.titles = titles
            instance.textColor = textColor
            instance.textSelectColor = textSelectColor
            // Assigned directly, so the initial selection fires neither callback nor onClick.
            instance.currentIndex = currentIndex
            // contentViews, imageViews, images, selectImages and titles are indexed together by
            // contentViews' indices, so each list must be at least as long as contentViews.
            instance.setupView()
        }

        fun refreshTags() {
            if (!NetworkUtils.isConnected()) {
                // Built with null as its data argument, so the null check below skips showTag and
                // the badges keep whatever they last showed.
                val baseEntity = BaseEntity<List<StayEntity>?>(-1, null, "当前网络不可用", false)
                val stayEntityList = baseEntity.data
                if (stayEntityList != null) {
                    instance.showTag(
                        stayEntityList.firstOrNull { it.type == 0 }?.stayCount ?: 0,
                        stayEntityList.firstOrNull { it.type == 1 }?.stayCount ?: 0,
                        stayEntityList.firstOrNull { it.type == 2 }?.stayCount ?: 0,
                        stayEntityList.firstOrNull { it.type == 3 }?.stayCount ?: 0,
                    )
                }
                return
            }
            // Posts to the stay-count endpoint with no parameters; enqueue runs the call
            // asynchronously and reports back through the callbacks below.
            val request: Request = ApiNet.instance.createRequest(
                "/reward/task/getStayCountList", null, "post"
            )
            val call: Call = ApiNet.instance.mClient.newCall(request)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    // Badge updates are posted to mHandler rather than run on OkHttp's callback
                    // thread.
                    ApiNet.instance.mHandler.post {
                        val baseEntity = BaseEntity<List<StayEntity>?>(-1, null, "网络请求错误", false)
                        val stayEntityList = baseEntity.data
                        if (stayEntityList != null) {
                            instance.showTag(
                                stayEntityList.firstOrNull { it.type == 0 }?.stayCount ?: 0,
                                stayEntityList.firstOrNull { it.type == 1 }?.stayCount ?: 0,
                                stayEntityList.firstOrNull { it.type == 2 }?.stayCount ?: 0,
                                stayEntityList.firstOrNull { it.type == 3 }?.stayCount ?: 0,
                            )
                        }
                        return@post
                    }
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    // Only status 200 is parsed; every other status takes the error branch.
                    if (response.code == 200) {
                        // string() reads the whole body and closes it. A missing body becomes an
                        // empty string, which is still handed to parseEntity.
                        val resultString: String = response.body?.string() ?: ""
                        LogUtils.e(call.request().url, call.request().headers, resultString)
                        ApiNet.instance.mHandler.post {
                            val baseEntity =
                                parseEntity<List<StayEntity>?>(
                                    resultString,
                                    GsonUtils.getType(
                                        BaseEntity::class.java,
                                        GsonUtils.getListType(StayEntity::class.java)
                                    )
                                )
                            val stayEntityList = baseEntity.data
                            if (stayEntityList != null) {
                                // Maps entity type 0..3 to tabs 0..3 and uses the first match for
                                // each type. A type missing from the list yields 0 and hides that
                                // badge. For example, [{type 1, stayCount 5}, {type 3, stayCount
                                // 2}] becomes showTag(0, 5, 0, 2).
                                instance.showTag(
                                    stayEntityList.firstOrNull { it.type == 0 }?.stayCount ?: 0,
                                    stayEntityList.firstOrNull { it.type == 1 }?.stayCount ?: 0,
                                    stayEntityList.firstOrNull { it.type == 2 }?.stayCount ?: 0,
                                    stayEntityList.firstOrNull { it.type == 3 }?.stayCount ?: 0,
                                )
                            }
                            return@post
                        }
                    } else {
                        LogUtils.e(
                            call.request().url,
                            call.request().headers,
                            response.code,
                            response.message
                        )
                        // The body is never read on this path, so the response is closed here to
                        // release it.
                        response.close()
                        ApiNet.instance.mHandler.post {
                            // Uses the HTTP reason phrase as the message, falling back to the
                            // default text when the phrase is empty.
                            val baseEntity = BaseEntity<List<StayEntity>?>(
                                -1,
                                null,
                                response.message.ifEmpty { "网络请求错误" },
                                false
                            )
                            val stayEntityList = baseEntity.data
                            if (stayEntityList != null) {
                                instance.showTag(
                                    stayEntityList.firstOrNull { it.type == 0 }?.stayCount ?: 0,
                                    stayEntityList.firstOrNull { it.type == 1 }?.stayCount ?: 0,
                                    stayEntityList.firstOrNull { it.type == 2 }?.stayCount ?: 0,
                                    stayEntityList.firstOrNull { it.type == 3 }?.stayCount ?: 0,
                                )
                            }
                            return@post
                        }
                    }
                }
            })
        }

        /**
         * Only taps fire this hook; showIndex fires callback instead.
         */
        fun addOnClick(onClick: ((Int) -> Unit)?) {
            instance.onClick = onClick
        }
    }

    private var onClick: ((Int) -> Unit)? = null
    private var callback: ((Int) -> Unit)? = null
    /**
     * Index of the highlighted tab, shared by tap handling, showIndex and refreshView.
     */
    private var currentIndex = 0

    private lateinit var contentViews: List<View>
    private lateinit var imageViews: List<ImageView>
    private lateinit var images: List<Int>
    private lateinit var selectImages: List<Int>
    private lateinit var titles: List<TextView>
    private var textColor: Int = 0
    private var textSelectColor: Int = 0

    private fun setupView() {
        // A new tab bar (a new MainActivity) brings its own badges.
        tagList.clear()
        for ((index, view) in contentViews.withIndex()) {
            // Each listener captures its own index and compares it against the shared currentIndex
            // when tapped.
            view.setOnClickListener {
                if (index != currentIndex) {
                    currentIndex = index
                    refreshView()
                    onClick?.invoke(currentIndex)
                }
            }
            // Only tabs 0 to 3 have badge ids, so tagList holds at most four entries and
            // tagList[i] lines up with tab i.
            if (index == 0) {
                tagList.add(view.findViewById<TextView>(R.id.tv_tag_0))
            } else if (index == 1) {
                tagList.add(view.findViewById<TextView>(R.id.tv_tag_1))
            } else if (index == 2) {
                tagList.add(view.findViewById<TextView>(R.id.tv_tag_2))
            } else if (index == 3) {
                tagList.add(view.findViewById<TextView>(R.id.tv_tag_3))
            }
        }
        // Paints the initial selection without firing onClick or callback.
        refreshView()
    }

    private val tagList = mutableListOf<TextView>()

    /**
     * Expects no more numbers than tagList has entries, since each position i indexes tagList[i]
     * directly. For example, showTag(0, 3) hides badge 0 and shows "3" on badge 1.
     */
    fun showTag(vararg number: Int) {
        for (i in number.indices) {
            // The visibility change is applied to the badge's grandparent view, so the whole badge
            // container hides or shows, not just the text.
            if (number[i] == 0) {
                (tagList[i].parent.parent as View).visibility = View.GONE
            } else {
                (tagList[i].parent.parent as View).visibility = View.VISIBLE
                tagList[i].text = number[i].toString()
            }
        }
    }

    /**
     * Walks contentViews' indices and gives the current tab its selected icon and text color;
     * every other tab gets the normal resources.
     */
    private fun refreshView() {
        for (index in contentViews.indices) {
            imageViews[index].visibility = View.GONE
            if (currentIndex == index) {
                imageViews[index].setImageResource(selectImages[index])
                titles[index].setTextColor(textSelectColor)
            } else {
                imageViews[index].setImageResource(images[index])
                titles[index].setTextColor(textColor)
            }
        }
    }

}
