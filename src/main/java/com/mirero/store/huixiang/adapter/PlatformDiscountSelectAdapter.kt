/*
 * Lists platform coupons in the same row layout as store coupons. The toggle mirrors isChecked,
 * and convert needs a non-null item because item!! throws on null.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.PlatformCoupon

class PlatformDiscountSelectAdapter : BaseQuickAdapter<PlatformCoupon, BaseViewHolder>(R.layout.item_order_select_discount) {
    override fun convert(helper: BaseViewHolder?, item: PlatformCoupon?) {
        helper?.setText(R.id.tv_discount_type, "平台优惠券")
        helper?.setText(R.id.tv_time_area, "${item?.st} - ${item?.et}")
        helper?.setText(R.id.tv_money_2, "${item?.preferentialmoney}")
        helper?.setText(R.id.tv_money_explain, "满${item?.limitmoney}可用")
        helper?.setChecked(R.id.tb_discount_select, item!!.isChecked)
    }

    /**
     * Keeps at most one coupon checked: the tapped one flips and the rest clear. Calling with -1
     * unchecks all.
     */
    fun setChecked(position: Int) {
        for (i in data.indices) {

            if (i==position){
                data[i].isChecked=!data[i].isChecked
            }else{
                data[i].isChecked=false
            }
        }
        notifyDataSetChanged()
    }
    }
