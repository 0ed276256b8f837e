/*
 * Binds discount records to rows showing title, time and an amount whose sign and text color
 * depend on mode: "0" prefixes "-" and "1" prefixes "+".
 */
package com.mirero.store.huixiang.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.HXDiscountBean

class SpecialDiscountAdapter : BaseQuickAdapter<HXDiscountBean, BaseViewHolder>(R.layout.item_special_discount) {
    override fun convert(helper: BaseViewHolder?, item: HXDiscountBean) {
        helper?.setText(R.id.tv_discount_name, item.title)
        helper?.setText(R.id.tv_discount_time, item.time)
        // For any other mode, this binding sets neither the amount text nor its color.
        when (item.mode) {
            "0" -> {
                helper?.setText(R.id.tv_amount, "-" + item.amount)
                helper?.setTextColor(R.id.tv_amount, Color.parseColor("#333333"))
            }
            "1" -> {
                helper?.setText(R.id.tv_amount, "+" + item.amount)
                helper?.setTextColor(R.id.tv_amount, Color.parseColor("#FD1D1D"))
            }
        }
    }
}
