/*
 * Renders coupon rows with amount, spending threshold, validity range, usage type and an optional
 * remark. The state string picks the look: "0" means usable and gets its own colors and a use
 * button. "1" and "2" share a grey background and text color and differ only in the stamp image
 * that replaces the button. The remark's open state is kept in the view, so the click handler
 * flips the remark's visibility and its arrow together. Taps on the use button reach the host as a
 * child click.
 */
package com.mirero.store.huixiang.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.MyDiscountListBean

class DiscountAdapter: BaseQuickAdapter<MyDiscountListBean, BaseViewHolder>(R.layout.item_my_discount) {

    override fun convert(helper: BaseViewHolder, item: MyDiscountListBean) {
        helper.setText(R.id.tv_money_2, item.coupon_amount)
        // For example, meet_amount "100" gives "满100可用", meaning usable once spending reaches 100.
        helper.setText(R.id.tv_money_explain, "满${item.meet_amount}可用")
        helper.setText(R.id.tv_discount_date, "${item.begin_date} - ${item.end_date}")
        helper.setText(R.id.tv_discount_explain, item.remark)
        // The remark toggle row is hidden when remark is null or empty, so a row without a remark
        // offers nothing to expand.
        helper.getView<LinearLayout>(R.id.ll_discount_info_hide).visibility = if (item.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
        helper.setText(R.id.tv_name, item.use_type_text)
        // Each branch sets the same views: the background, the remark border, three text colors,
        // and the visibility of the use button and the stamp. So for these three values a recycled
        // row's earlier styling is fully replaced.
        when (item.state) {
            "0" -> {
                //可使用
                helper.setBackgroundRes(R.id.rel_discount_view, R.mipmap.ic_my_discount_bg)
                helper.setBackgroundRes(R.id.tv_discount_explain, R.drawable.bg_pink_line_10)
                helper.setTextColor(R.id.tv_money_1, Color.parseColor("#DF1212"))
                helper.setTextColor(R.id.tv_money_2, Color.parseColor("#DF1212"))
                helper.setTextColor(R.id.tv_money_explain, Color.parseColor("#DF1212"))
                helper.setVisible(R.id.tv_use, true)
                helper.setVisible(R.id.iv_use_state, false)
            }
            "1" -> {
                //已使用
                helper.setBackgroundRes(R.id.rel_discount_view, R.mipmap.ic_my_discount_grey_bg)
                helper.setBackgroundRes(R.id.tv_discount_explain, R.drawable.bg_grey_line_10)
                helper.setTextColor(R.id.tv_money_1, Color.parseColor("#535353"))
                helper.setTextColor(R.id.tv_money_2, Color.parseColor("#535353"))
                helper.setTextColor(R.id.tv_money_explain, Color.parseColor("#535353"))
                helper.setVisible(R.id.tv_use, false)
                helper.setVisible(R.id.iv_use_state, true)
                helper.setImageResource(R.id.iv_use_state, R.mipmap.ic_used)
            }
            "2" -> {
                //已过期
                helper.setBackgroundRes(R.id.rel_discount_view, R.mipmap.ic_my_discount_grey_bg)
                helper.setBackgroundRes(R.id.tv_discount_explain, R.drawable.bg_grey_line_10)
                helper.setTextColor(R.id.tv_money_1, Color.parseColor("#535353"))
                helper.setTextColor(R.id.tv_money_2, Color.parseColor("#535353"))
                helper.setTextColor(R.id.tv_money_explain, Color.parseColor("#535353"))
                helper.setVisible(R.id.tv_use, false)
                helper.setVisible(R.id.iv_use_state, true)
                helper.setImageResource(R.id.iv_use_state, R.mipmap.ic_over_time)
            }
        }
        // Expansion lives in the view, not in the item, so every bind starts closed, whatever a
        // recycled row showed.
        helper.getView<TextView>(R.id.tv_discount_explain).visibility = View.GONE
        helper.setImageResource(R.id.tv_arrow, R.mipmap.ic_arrow_down_grey)
        helper.getView<LinearLayout>(R.id.ll_discount_explain).setOnClickListener {
            helper.getView<TextView>(R.id.tv_discount_explain).apply {
                // The arrow is picked after visibility flips, so it reads the new state: opening
                // shows the up arrow and closing shows the down arrow.
                visibility = if (this.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                helper.setImageResource(R.id.tv_arrow, if (this.visibility == View.VISIBLE) R.mipmap.ic_arrow_up_grey else R.mipmap.ic_arrow_down_grey)
            }
        }
        helper.addOnClickListener(R.id.tv_use)
    }
}
