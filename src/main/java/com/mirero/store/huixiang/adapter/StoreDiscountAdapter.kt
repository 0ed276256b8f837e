/*
 * Shows one coupon per row: the amount, type text, minimum order amount and validity range are
 * built from CouponsListBean fields, along with a collected or not-collected state. Taps on the
 * claim view are routed through the base adapter's child-click listener.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CouponsListBean

class StoreDiscountAdapter: BaseQuickAdapter<CouponsListBean, BaseViewHolder>(R.layout.item_store_discounts) {
    override fun convert(helper: BaseViewHolder?, item: CouponsListBean?) {
        helper?.setText(R.id.tv_discount_price, "¥${item?.coupon_amount}")
        helper?.setText(R.id.tv_discount_type, item?.type_text)
        helper?.setText(R.id.tv_meet_amount, "订单满${item?.meet_amount}元使用")
        // The validity text joins begin_date and end_date with a hyphen, exactly as the bean holds
        // them.
        helper?.setText(R.id.tv_date, "有效期${item?.begin_date}-${item?.end_date}")
        // Only collected equal to 1 counts as collected; any other value, or a null item, picks
        // the not-collected background and label.
        helper?.setBackgroundRes(R.id.ll_to_get_discount, if (item?.collected==1) R.mipmap.ic_discount_get else R.mipmap.ic_discount_no_get)
        helper?.setText(R.id.tv_get_state, if (item?.collected==1) "已领取" else "立即领取")
        helper?.addOnClickListener(R.id.ll_coupon_get)
    }
}
