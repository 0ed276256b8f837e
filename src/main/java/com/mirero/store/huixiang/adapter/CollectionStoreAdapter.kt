/*
 * Favourite-stores list that works like the goods list. editItem switches every row's checkbox
 * between VISIBLE and GONE and clears selections when edit mode ends. checkAll selects or clears
 * every row. Each method redraws the whole list, and convert rebuilds the checkbox state from each
 * bean's flags.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ToggleButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CollectionStoreBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class CollectionStoreAdapter : BaseQuickAdapter<CollectionStoreBean, BaseViewHolder>(R.layout.item_collection_store) {


    override fun convert(helper: BaseViewHolder, item: CollectionStoreBean) {
        val loader = GlideImageLoader()
        loader.displayImage(mContext, item.logo, helper.getView<ImageView>(R.id.iv_store_icon))
        helper.setText(R.id.tv_name, item.name)
        // The fans value is joined to the label as-is; a null becomes the text "null".
        helper.setText(R.id.tv_fans, "粉丝 " + item.fans)
        helper.setChecked(R.id.tb_checked, item.isSelected)

        // Visibility follows isEdit explicitly in both cases, because rows are reused across
        // items.
        if (item.isEdit) {
            helper.getView<ToggleButton>(R.id.tb_checked).visibility = View.VISIBLE
        } else {
            helper.getView<ToggleButton>(R.id.tb_checked).visibility = View.GONE
        }
        helper.addOnClickListener(R.id.tv_collect_delete)
        helper.addOnClickListener(R.id.ll_check)
        helper.addOnClickListener(R.id.ll_collection_store)
    }


    fun editItem(isEdit: Boolean) {
        for (i in 0 until data.size) {
            data[i].isEdit = isEdit
            // Selections are cleared only when leaving edit mode; entering it keeps the existing
            // flags.
            if (!isEdit) {
                data[i].isSelected = false
            }

        }
        notifyDataSetChanged()
    }

    /**
     * This only changes the flags in data; the host must read them back to know what was selected.
     */
    fun checkAll(isSelect: Boolean) {
        for (i in 0 until data.size) {
            data[i].isSelected = isSelect
        }
        notifyDataSetChanged()
    }


}
