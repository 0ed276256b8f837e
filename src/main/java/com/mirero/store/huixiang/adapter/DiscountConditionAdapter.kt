/*
 * Lists commodities with image, name and price and an optional checkbox: type 0 hides the boxes,
 * and any other value shows them, checked from isSelect. selectItem toggles one row and
 * selectAllItem sets every row, and each then redraws the whole list.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.ToggleButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CommodityBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class DiscountConditionAdapter(var type: Int): BaseQuickAdapter<CommodityBean, BaseViewHolder>(R.layout.item_discount_condition) {

    override fun convert(helper: BaseViewHolder?, item: CommodityBean) {
        GlideImageLoader().displayImage(mContext, item.cover_url, helper?.getView(R.id.iv_goods_img))
        helper?.setText(R.id.tv_good_name, item.name)
        helper?.setText(R.id.tv_good_price, item.price)
        helper?.setChecked(R.id.tb_checked, item.isSelect)
        helper?.getView<ToggleButton>(R.id.tb_checked)?.visibility = if (type == 0) View.GONE else View.VISIBLE
    }

    fun selectItem(position: Int) {
        // A second call on the same position undoes the first; position must be inside data.
        data[position].isSelect = !data[position].isSelect
        notifyDataSetChanged()
    }

    //全选
    fun selectAllItem(isSelect: Boolean) {
        data.forEach { it.isSelect = isSelect }
        notifyDataSetChanged()
    }
}
