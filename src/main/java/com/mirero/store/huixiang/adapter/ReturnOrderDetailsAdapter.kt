/*
 * Fills one goods row of a return order's details with its image, name and SKU name.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.ReturnOrderGood
import com.mirero.store.huixiang.utils.GlideImageLoader

class ReturnOrderDetailsAdapter : BaseQuickAdapter<ReturnOrderGood, BaseViewHolder>(R.layout.item_order_details_list_view) {
    override fun convert(helper: BaseViewHolder, item: ReturnOrderGood?) {
        val llOrderPrice = helper.getView<LinearLayout>(R.id.ll_order_price)
        // The price block of this row layout is hidden on every bind, so these rows never show a
        // price.
        llOrderPrice.visibility = View.GONE
        GlideImageLoader().displayImage(mContext, item?.goodsimage, helper.getView<ImageView>(R.id.check_box))
        helper.setText(R.id.tv_goods_name, item?.goodsname)
        // The spec text comes from skuname.
        helper.setText(R.id.tv_commodity_spec, item?.skuname)
    }


}
