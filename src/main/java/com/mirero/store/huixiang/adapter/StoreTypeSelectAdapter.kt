/*
 * Builds an expandable category picker. Each TypeListBean row has a title and a nested
 * RecyclerView of its children, shown only when item.isSelect is true. Tapping the title flips
 * isSelect on the bean itself and rebinds the whole list, so the expanded state lives in the data
 * and not in the views. A child picked in the nested StoreTypeChildSelectAdapter is forwarded with
 * the parent and child names joined, together with the child id.
 */
package com.mirero.store.huixiang.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.TypeListBean

class StoreTypeSelectAdapter: BaseQuickAdapter<TypeListBean, BaseViewHolder>(R.layout.item_select_type){

    private var mOnTypeOperationListener: OnTypeOperationListener? = null

    override fun convert(helper: BaseViewHolder?, item: TypeListBean) {
        helper?.setText(R.id.tv_type_title, item.name)
        val childList: RecyclerView? = helper?.getView(R.id.rcy_child_list)
        // The arrow image on the next line and the list visibility both follow isSelect, so they
        // stay in step.
        childList?.visibility = if (item.isSelect) View.VISIBLE else View.GONE
        helper?.setImageResource(R.id.iv_arrow, if (item.isSelect) R.mipmap.ic_arrow_up_grey else R.mipmap.ic_arrow_down_grey)
        // A new child adapter and layout manager are created on every bind, including the rebinds
        // that toggling triggers.
        val childAdapter = StoreTypeChildSelectAdapter()
        childList?.layoutManager = LinearLayoutManager(mContext)
        childList?.adapter = childAdapter
        childAdapter.setNewData(item.children)
        helper?.getView<LinearLayout>(R.id.ll_type_title)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                item.isSelect = !item.isSelect
                // This rebinds every row, and convert rebuilds each nested adapter and its
                // listeners.
                notifyDataSetChanged()
            }
        })
        childAdapter.setOnTypeChildSelectListener(object : StoreTypeChildSelectAdapter.OnTypeChildSelectListener{
            override fun onSelect(name: String, id: String) {
                // For example, parent A with child B yields the name A-B; the id passed on is the
                // child's id alone.
                mOnTypeOperationListener?.onSelect(item.name+"-"+name, id)
            }
        })
    }

    interface OnTypeOperationListener{
        fun onSelect(name: String, id: String)
    }

    fun setOnTypeOperationListener(mOnTypeOperationListener: OnTypeOperationListener){
        this.mOnTypeOperationListener = mOnTypeOperationListener
    }
}
