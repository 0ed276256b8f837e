/*
 * Favourite-goods list with an edit mode. editItem shows or hides every row's checkbox and clears
 * all selections when edit mode ends. checkAll sets every selection at once. Both redraw the whole
 * list. Bind state always comes from each bean's isEdit and isSelected flags, so it survives row
 * recycling.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ToggleButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CollectionCommodityBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class CollectionCommodityAdapter : BaseQuickAdapter<CollectionCommodityBean, BaseViewHolder>(R.layout.item_collection_commodity) {

    override fun convert(helper: BaseViewHolder, item: CollectionCommodityBean) {
        val loader = GlideImageLoader()
        loader.displayImage(mContext, item.cover, helper.getView<ImageView>(R.id.iv_commodity_icon))
        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_price, item.store_price)
        // The checked state is set on every bind from the bean, so a recycled row never keeps
        // another item's check.
        helper.setChecked(R.id.tb_checked,item.isSelected)

        if (item.isEdit) {
            // Both branches set visibility, because a recycled row may come from the other mode.
            helper.getView<ToggleButton>(R.id.tb_checked).visibility = View.VISIBLE
        } else {
            helper.getView<ToggleButton>(R.id.tb_checked).visibility = View.GONE
        }
        helper.addOnClickListener(R.id.tv_collect_delete)
        helper.addOnClickListener(R.id.ll_check)
        helper.addOnClickListener(R.id.ll_collection_commodity)
    }


    fun editItem(isEdit: Boolean) {
        for (i in 0 until data.size) {
            data[i].isEdit = isEdit
            // Clearing selections on exit means re-entering edit mode starts with nothing checked,
            // for example after three were checked.
            if (!isEdit){
                data[i].isSelected = false
            }

        }
        notifyDataSetChanged()
    }

    /**
     * With empty data the loop does nothing, but the list still refreshes.
     */
    fun checkAll(isSelect: Boolean) {
        for (i in 0 until data.size) {
            data[i].isSelected = isSelect
        }
        notifyDataSetChanged()
    }

}
