/*
 * Fills one coupon row with the discount amount, the spending threshold, the name, the validity
 * period and how many coupons are left.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.SellerCouponsListBean

class SellerDiscountAdapter : BaseQuickAdapter<SellerCouponsListBean, BaseViewHolder>(R.layout.item_seller_discount) {

    override fun convert(helper: BaseViewHolder?, item: SellerCouponsListBean) {
        helper?.setText(R.id.tv_money_2, item.preferentialamount)
        helper?.setText(R.id.tv_money_explain, "满${item.amount}可用")
        helper?.setText(R.id.tv_activity_name, item.name)
        helper?.setText(R.id.tv_activity_time, "${item.starttime} - ${item.endtime}")
        // A sendnums of -1 means there is no limit. Otherwise the number left is sendnums minus
        // leadnums; for example, 100 and 30 give "剩余70张".
        helper?.setText(R.id.tv_number, if (item.sendnums == -1) {"剩余无限张"} else {"剩余${(item.sendnums - item.leadnums)}张"})
    }
}
