/*
 * Lists second-level commodity categories by name and passes the tapped one's name and id to a
 * single listener; CommodityTypeSelectAdapter nests one of these inside each parent row.
 */
package com.mirero.store.huixiang.adapter

import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.TypeManageChildBean

/**
 * Describe: 选择页面的商品分类子级列表
 */
class CommodityTypeChildSelectAdapter: BaseQuickAdapter<TypeManageChildBean, BaseViewHolder>(R.layout.item_select_type_child) {
    private var mOnTypeChildSelectListener: OnTypeChildSelectListener? = null

    override fun convert(helper: BaseViewHolder?, item: TypeManageChildBean) {
        helper?.setText(R.id.tv_name, item.name)
        // The closure captures this bind's item, so a recycled row reports the child it was last
        // bound to; with no listener set, taps do nothing.
        helper?.getView<LinearLayout>(R.id.ll_child_content)?.setOnClickListener {
            mOnTypeChildSelectListener?.onSelect(item.name, item.id)
        }
    }

    fun setOnTypeChildSelectListener(mOnTypeChildSelectListener: OnTypeChildSelectListener) {
        this.mOnTypeChildSelectListener = mOnTypeChildSelectListener
    }

    interface OnTypeChildSelectListener {
        fun onSelect(name: String, id: String)
    }
}
