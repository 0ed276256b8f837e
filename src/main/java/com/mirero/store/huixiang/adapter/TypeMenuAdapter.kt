/*
 * Draws a side menu of types in which rows flagged isSelect show their indicator view, red text
 * and a white background, while the others get dark text on gray. select clears every flag, sets
 * the chosen one and redraws.
 */
package com.mirero.store.huixiang.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.TypeListBean

class TypeMenuAdapter : BaseQuickAdapter<TypeListBean, BaseViewHolder>(R.layout.item_type_menu) {

    override fun convert(helper: BaseViewHolder?, item: TypeListBean) {
        helper?.setVisible(R.id.v_type, item.isSelect)
        helper?.setText(R.id.tv_type_name, item.name)
        helper?.setTextColor(R.id.tv_type_name, Color.parseColor(if (item.isSelect) "#FE605F" else "#333333"))
        helper?.setBackgroundColor(R.id.ll_type_menu, Color.parseColor(if (item.isSelect) "#FFFFFF" else "#F4F4F4"))
    }

    /**
     * 选中
     */
    fun select(position: Int) {
        for (item in data) {
            item.isSelect = false
        }
        // The position must be inside data's range, or this throws after all flags have already
        // been cleared.
        data[position].isSelect = true
        notifyDataSetChanged()
    }
}
