/*
 * Renders a two-level category list. Each TypeManageBean row shows its name and a NoScrollGridView
 * of its children, filled through a new StoreTypeNameAdapter. Taps on the parent area go through
 * the base child-click mechanism. Taps on a child cell report that child's id to the listener set
 * with setOnSelectTypeChildListener.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.AdapterView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.TypeManageBean
import com.mirero.store.huixiang.view.NoScrollGridView

class StoreTypeAdapter: BaseQuickAdapter<TypeManageBean, BaseViewHolder>(R.layout.item_store_type){

    /**
     * Read at tap time, so a listener set after binding still receives events; while it is null,
     * child taps do nothing.
     */
    private var mOnSelectTypeChildListener: OnSelectTypeChildListener? = null

    override fun convert(helper: BaseViewHolder, item: TypeManageBean) {
        helper.setText(R.id.tv_type_name, item.name)
        val typeView:NoScrollGridView = helper.getView(R.id.ng_store_type)
        val typeNameAdapter= StoreTypeNameAdapter(mContext)
        typeView.adapter = typeNameAdapter
        typeNameAdapter.setNewData(item.children)
        helper.addOnClickListener(R.id.ll_type_parent)
        // This is re-assigned on each bind so that it captures the current item; position indexes
        // item.children, the same list given to the grid adapter.
        typeView.onItemClickListener= object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mOnSelectTypeChildListener?.onSelectChild(item.children[position].id)
            }
        }
    }

    interface OnSelectTypeChildListener{
        fun onSelectChild(id:String)
    }

    fun setOnSelectTypeChildListener(mOnSelectTypeChildListener: OnSelectTypeChildListener){
        this.mOnSelectTypeChildListener = mOnSelectTypeChildListener
    }
}
