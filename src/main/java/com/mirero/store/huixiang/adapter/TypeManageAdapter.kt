/*
 * Binds each top-level type row: it sets the name and registers the row, edit and delete icons as
 * child-click targets of the base adapter. It then rebuilds the nested child rows from scratch on
 * every bind. Each child row's edit and delete icons call the listener given to
 * setOnTypeOperationListener, and those taps do nothing until one is set.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.TypeManageBean
import com.mirero.store.huixiang.bean.TypeManageChildBean

class TypeManageAdapter : BaseQuickAdapter<TypeManageBean, BaseViewHolder>(R.layout.item_type_manage) {

    private var mOnTypeOperationListener: OnTypeOperationListener? = null

    override fun convert(helper: BaseViewHolder?, item: TypeManageBean?) {
        helper?.setText(R.id.tv_type_name, item?.name)
        val llChild = helper?.getView<LinearLayout>(R.id.ll_type_child)
        helper?.addOnClickListener(R.id.rl_type_manage)
        helper?.addOnClickListener(R.id.iv_edit)
        helper?.addOnClickListener(R.id.iv_delete)
        // Holders are reused, so without clearing, a recycled row would keep the previous item's
        // children and append the new ones after them.
        llChild?.removeAllViews()

        //布署二级分类
        val childSize = item!!.children.size
        // One view is inflated per child, so an item with 3 children gets rows for indexes 0, 1
        // and 2, and an empty children list leaves the container empty.
        for (index in 0 until childSize) {
            val childView = View.inflate(mContext, R.layout.item_type_manage_child, null)
            val tvChildName = childView.findViewById<TextView>(R.id.tv_child_name)
            val ivEdit = childView.findViewById<ImageView>(R.id.iv_child_edit)
            val ivDelete = childView.findViewById<ImageView>(R.id.iv_child_delete)
            tvChildName.text = item.children[index].name

            // Edit passes the whole child plus its parent's name; delete passes only the child's
            // id.
            ivEdit.setOnClickListener {
                mOnTypeOperationListener?.onEdit(item.children[index], item.name)
            }
            ivDelete.setOnClickListener {
                mOnTypeOperationListener?.onDelete(item.children[index].id)
            }

            llChild?.addView(childView)
        }
    }

    interface OnTypeOperationListener {
        /// 编辑/添加二级分类
        fun onEdit(type: TypeManageChildBean, parentName: String)

        /// 删除分类
        fun onDelete(id: String)
    }

    fun setOnTypeOperationListener(mOnTypeOperationListener: OnTypeOperationListener) {
        this.mOnTypeOperationListener = mOnTypeOperationListener
    }
}
