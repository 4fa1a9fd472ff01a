package com.draroria.earnmore.utils

import android.content.Context
import android.content.res.Resources
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.draroria.earnmore.entity.BaseEntity
import java.lang.reflect.Type
import java.math.BigDecimal
import java.math.RoundingMode
import me.jessyan.autosize.utils.AutoSizeUtils

fun <T> opt(condition: Boolean, yes: T, no: T): T = if (condition) yes else no

@JvmName("optExt")
fun <T> Boolean.opt(yes: T, no: T): T = opt(this, yes, no)

/**
 * An amount with at most two decimals, cut off rather than rounded up, and no trailing zeros:
 * 0.305 gives "0.3", 40.0 gives "40", null gives "0".
 */
fun price(value: Double?): String =
    BigDecimal.valueOf(value ?: 0.0).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()

@JvmName("priceExt")
fun Double?.price(): String = price(this)

fun loadNetworkImage(view: ImageView, url: String) {
    Glide.with(view).load(url).into(view)
}

@JvmName("loadNetworkImageExt")
fun ImageView.loadNetworkImage(url: String) = loadNetworkImage(this, url)

fun Int.dp2pxAuto(context: Context): Int = AutoSizeUtils.dp2px(context, toFloat())

/**
 * A size in the system's pixels, such as the status bar's, in the pixels of this context.
 */
fun Int.px2pxAuto(context: Context): Int = AutoSizeUtils.dp2px(context, this / Resources.getSystem().displayMetrics.density)

/**
 * The amount large and bold, then a small 元.
 */
fun TextView.setRedPrice(price: String) {
    SpanUtils.with(this).append(price).setFontSize(18, true).setBold().append("元").setFontSize(11, true).create()
}

/**
 * A reply body as a BaseEntity of the given type. An empty or unreadable body fails like a network
 * error, with code -1.
 */
fun <T> parseEntity(json: String, type: Type): BaseEntity<T> =
    runCatching { GsonUtils.fromJson<BaseEntity<T>>(json, type) }.getOrNull() ?: BaseEntity(-1, null, "网络请求错误", false)
