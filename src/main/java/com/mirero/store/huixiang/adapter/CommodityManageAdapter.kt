/*
 * Binds commodity rows whose mode comes from type: 1 shows a take-down action with the listing
 * time, and any other value shows a put-up action with the delisting time. Each row's look follows
 * flags on its CommodityBean: isShow opens the row's popup menu, isEdit swaps the menu trigger for
 * a checkbox, and isSelect checks that box. showPopup, hidePopup and edit rewrite these flags
 * across all data and then redraw every row. Taps on the registered controls go to the host as
 * child clicks.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.ToggleButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CommodityBean
import com.mirero.store.huixiang.utils.GlideImageLoader

/**
 * type is mutable, but rows already on screen keep their old labels until they are bound again.
 */
class CommodityManageAdapter(var type: Int): BaseQuickAdapter<CommodityBean, BaseViewHolder>(R.layout.item_commodity_manage) {

    override fun convert(helper: BaseViewHolder?, item: CommodityBean) {
        helper?.setImageResource(R.id.iv_up_down, if (type == 1) R.mipmap.ic_down_white else R.mipmap.ic_up_white)
        helper?.setText(R.id.tv_up_down, if (type == 1) "下架" else "上架")
        helper?.getView<LinearLayout>(R.id.ll_popup)?.visibility = if (item.isShow) View.VISIBLE else View.GONE
        helper?.getView<LinearLayout>(R.id.iv_select_manage)?.visibility = if (item.isEdit) View.GONE else View.VISIBLE
        helper?.getView<ToggleButton>(R.id.tb_checked)?.visibility = if (item.isEdit) View.VISIBLE else View.GONE
        GlideImageLoader().displayImage(mContext, item.cover_url, helper?.getView(R.id.iv_goods_img))
        helper?.setText(R.id.tv_name, item.name)
        helper?.setText(R.id.tv_sale_count, "销量: ${item.sales_volume}")
        helper?.setText(R.id.tv_stock, "库存: ${item.stock}")
        helper?.setText(R.id.tv_update_time, "${if (type == 1) "上架时间: " else "下架时间: "}${item.update_time}")
        helper?.setText(R.id.tv_price, item.price)
        helper?.getView<ToggleButton>(R.id.tb_checked)?.isChecked = item.isSelect
        helper?.addOnClickListener(R.id.iv_select_manage)
        helper?.addOnClickListener(R.id.rel_manage_content)
        helper?.addOnClickListener(R.id.ll_up_down)
        helper?.addOnClickListener(R.id.ll_edit)
        helper?.addOnClickListener(R.id.ll_delete)
        helper?.addOnClickListener(R.id.ll_tb_checked)

    }

    //展开菜单
    fun showPopup(index: Int) {
        // Clearing every flag first keeps at most one popup open; for example, opening row 3 while
        // row 1 is open closes row 1. index must be inside data.
        data.forEach { it.isShow = false }
        data[index].isShow = true
        notifyDataSetChanged()
    }

    //关闭菜单
    fun hidePopup() {
        data.forEach { it.isShow = false }
        notifyDataSetChanged()
    }

    //修改状态
    fun edit(isEdit: Boolean) {
        // Leaving edit mode clears all selections, so edit mode always starts again with nothing
        // checked.
        if (!isEdit) data.forEach { it.isSelect = false }
        data.forEach { it.isEdit = isEdit }
        notifyDataSetChanged()
    }
}
