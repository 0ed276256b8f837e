/*
 * Lists child categories as rows, each showing a name. A click on the row's content area sends the
 * child's name and id to the one OnTypeChildSelectListener. StoreTypeSelectAdapter creates one of
 * these per parent row and wraps its callback.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.TypeChildBean

class StoreTypeChildSelectAdapter: BaseQuickAdapter<TypeChildBean, BaseViewHolder>(R.layout.item_select_type_child){

    private var mOnTypeChildSelectListener: OnTypeChildSelectListener? = null

    override fun convert(helper: BaseViewHolder?, item: TypeChildBean) {
        helper?.setText(R.id.tv_child_name, item.name)
        // A direct click listener is used instead of addOnClickListener, so these clicks bypass
        // the base adapter's child-click listener. It captures the item bound here.
        helper?.getView<LinearLayout>(R.id.ll_child_content)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mOnTypeChildSelectListener?.onSelect(item.name, item.id)
            }
        })
    }

    interface OnTypeChildSelectListener{
        fun onSelect(name: String, id: String)
    }

    fun setOnTypeChildSelectListener(mOnTypeChildSelectListener: OnTypeChildSelectListener){
        this.mOnTypeChildSelectListener = mOnTypeChildSelectListener
    }
}
