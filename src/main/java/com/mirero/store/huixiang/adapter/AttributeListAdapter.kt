/*
 * Binds filter groups: each row shows the group name plus a non-scrolling grid of its children.
 * Each grid has its own AttributeMenuAdapter, and taps on a grid go only to that adapter.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.AdapterView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.FiltrateListBean
import com.mirero.store.huixiang.view.NoScrollGridView

class AttributeListAdapter : BaseQuickAdapter<FiltrateListBean, BaseViewHolder>(R.layout.item_attribute_list) {
    override fun convert(helper: BaseViewHolder?, item: FiltrateListBean?) {
        helper?.setText(R.id.tv_attribute_name, item?.name)

        val gridView = helper?.getView<NoScrollGridView>(R.id.ngv_attribute_list)
        // A new inner adapter and click listener are made on every bind, so a recycled row's grid
        // is always tied to its current item. A null item or null children list is passed straight
        // through.
        val attributeMenuAdapter = AttributeMenuAdapter(mContext)

        gridView?.adapter = attributeMenuAdapter

        attributeMenuAdapter.setNewData(item?.children)


        gridView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {


                // The tapped grid position goes to the inner adapter's select.
                attributeMenuAdapter.select(position)

            }
        }
    }
}
