/*
 * Type chooser: each row shows a name and a check mark that is visible only when the bean's
 * isSelected is true. getSelectItemId reads the current choice back from the adapter's data.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.TypeBean

class TypeListAdapter : BaseQuickAdapter<TypeBean, BaseViewHolder>(R.layout.item_type_choose) {


    override fun convert(helper: BaseViewHolder, item: TypeBean) {
        helper.setText(R.id.tv_type_name, item.name)
        helper.setVisible(R.id.iv_type_checked, item.isSelected)
    }

    /**
     * Scans the data in order and returns the id of the first bean marked selected, or "0" when
     * none is selected or the list is empty.
     */
    fun getSelectItemId(): String {
        var selectedId = "0"
        for (i in data.indices) {
            if (data[i].isSelected) {
                selectedId = data[i].id
                break
            }
        }
        return selectedId
    }
}
