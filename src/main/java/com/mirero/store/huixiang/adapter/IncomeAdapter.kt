/*
 * Renders seller balance entries, and each entry's mode decides whether its row reads as money
 * added or money taken away.
 */
package com.mirero.store.huixiang.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.SellerBalancesListBean

class IncomeAdapter : BaseQuickAdapter<SellerBalancesListBean, BaseViewHolder>(R.layout.item_income_view) {

    override fun convert(helper: BaseViewHolder?, item: SellerBalancesListBean) {
        // Only mode 1 counts as an addition. Every other mode, such as 0 or 2, gets the
        // subtraction icon, a minus sign and the darker #1A1A1A color.
        helper?.setImageResource(R.id.iv_income_mode, if (item.mode == 1) {
            R.mipmap.ic_income_add
        } else {
            R.mipmap.ic_income_sub
        })
        // The sign is placed in front of amount, so mode 1 with amount 12.5 shows +12.5 and mode 2
        // with the same amount shows -12.5.
        helper?.setText(R.id.tv_amount, (if (item.mode == 1) {
            "+"
        } else {
            "-"
        }) + item.amount)

        helper?.setTextColor(R.id.tv_amount, if (item.mode == 1) {
            Color.parseColor("#FE605F")
        } else {
            Color.parseColor("#1A1A1A")
        })

        helper?.setText(R.id.tv_title, item.title)
        helper?.setText(R.id.tv_time, item.time)
    }
}
