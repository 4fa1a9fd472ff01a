/*
 * Binds each withdrawal option to an item_withdraw_sub row, switching between a selected and a
 * normal look from the item's isSelected flag and showing a remaining-count tag only when a
 * positive limit is set.
 */
package com.draroria.earnmore.tab.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draroria.earnmore.R
import com.draroria.earnmore.entity.WithdrawInfoEntity
import com.draroria.earnmore.utils.Api
import com.draroria.earnmore.utils.loadNetworkImage
import com.draroria.earnmore.utils.price

class WithdrawAdapter(data: MutableList<WithdrawInfoEntity.Item>) :
    BaseQuickAdapter<WithdrawInfoEntity.Item, BaseViewHolder>(
        R.layout.item_withdraw_sub,
        data
    ) {
    override fun convert(holder: BaseViewHolder, item: WithdrawInfoEntity.Item) {
        // Both money labels get the same formatted amount and exactly one is visible: isSelected =
        // true hides tv_money_normal and cd_normal and shows tv_money_selected and iv_btn_bg, and
        // false does the reverse.
        holder.setText(R.id.tv_money_selected, item.amount.price() + "元")
            .setText(R.id.tv_money_normal, item.amount.price() + "元")
            .setGone(R.id.tv_money_normal, item.isSelected)
            .setGone(R.id.tv_money_selected, !item.isSelected)
            .setGone(R.id.cd_normal, item.isSelected)
            .setGone(R.id.iv_btn_bg, !item.isSelected)
        holder.getView<ImageView>(R.id.iv_btn_bg).loadNetworkImage(Api.Image.withdrawSelected)
        holder.getView<TextView>(R.id.tv_btn_tag)
            .apply {
                // A null limitWithdrawTime counts as 0, so the tag is hidden for null, 0 or
                // negative values and shown for a value such as 3.
                visibility =
                    if ((item.limitWithdrawTime ?: 0) <= 0) View.GONE else View.VISIBLE
                text = "剩余${item.limitWithdrawTime}次"
            }

    }
}
