/*
 * Renders saved addresses with a default-address toggle and three tappable action areas, whose
 * clicks go to the adapter's child click listener.
 */
package com.mirero.store.huixiang.adapter

import android.widget.ToggleButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.MyAddressBean

class MyAddressAdapter : BaseQuickAdapter<MyAddressBean, BaseViewHolder>(R.layout.item_my_address) {

    override fun convert(helper: BaseViewHolder?, item: MyAddressBean?) {
        helper?.setText(R.id.tv_name, item?.name)
        helper?.setText(R.id.tv_phone, item?.mobile)
        helper?.setText(R.id.tv_address, item?.addressinfo)
        // isdefaul is compared as a string, so only "1" checks the toggle. Null or any other text
        // leaves it unchecked.
        helper?.getView<ToggleButton>(R.id.toggle_btn)?.isChecked = item?.isdefaul == "1"
        // Registers the edit, delete and set-default areas so that taps on them reach the
        // adapter's item-child click listener.
        helper?.addOnClickListener(R.id.ll_address_edit)
        helper?.addOnClickListener(R.id.ll_address_delete)
        helper?.addOnClickListener(R.id.ll_set_default)
    }
}
