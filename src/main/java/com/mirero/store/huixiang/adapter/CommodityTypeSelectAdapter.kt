/*
 * Shows top-level commodity categories as collapsible rows, each holding a nested
 * CommodityTypeChildSelectAdapter list of its children. Tapping a parent flips its isSelect flag,
 * which both reveals the child list and swaps the arrow icon. A child tap is passed up as one
 * selection whose name joins the parent and child names with a hyphen and keeps the child's id.
 */
package com.mirero.store.huixiang.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.TypeManageBean

/**
 * Describe: 选择页面的商品分类列表
 */
class CommodityTypeSelectAdapter: BaseQuickAdapter<TypeManageBean, BaseViewHolder>(R.layout.item_select_type) {
    private var mOnTypeOperationListener: OnTypeOperationListener? = null

    override fun convert(helper: BaseViewHolder?, item: TypeManageBean) {
        helper?.setText(R.id.tv_name, item.name)
        helper?.getView<RecyclerView>(R.id.rcy_child_list)?.visibility = if (item.isSelect) View.VISIBLE else View.GONE
        helper?.setImageResource(R.id.iv_arrow, if (item.isSelect) R.mipmap.ic_arrow_up_grey else R.mipmap.ic_arrow_down_grey)
        // A new child adapter and layout manager are built on every bind, so a recycled row's
        // child list always matches its current item.
        val adapter = CommodityTypeChildSelectAdapter()
        helper?.getView<RecyclerView>(R.id.rcy_child_list)?.layoutManager = LinearLayoutManager(mContext)
        helper?.getView<RecyclerView>(R.id.rcy_child_list)?.adapter = adapter
        adapter.setNewData(item.children)
        helper?.getView<LinearLayout>(R.id.ll_type)?.setOnClickListener {
            item.isSelect = !item.isSelect
            // Toggling one parent never resets the others, so several can stay expanded at once.
            notifyDataSetChanged()
        }
        adapter.setOnTypeChildSelectListener(object : CommodityTypeChildSelectAdapter.OnTypeChildSelectListener {
            override fun onSelect(name: String, id: String) {
                // For example, parent "Fruit" and child "Apple" with id "7" reach the listener as
                // "Fruit-Apple" and "7".
                mOnTypeOperationListener?.onSelect("${item.name}-${name}", id)
            }
        })
    }

    fun setOnTypeOperationListener(mOnTypeOperationListener: OnTypeOperationListener) {
        this.mOnTypeOperationListener = mOnTypeOperationListener
    }

    interface OnTypeOperationListener {
        fun onSelect(name: String, id: String)
    }
}
