/*
 * Binds saved addresses and keeps single-choice selection on the items themselves. Taps on the
 * edit icon reach the host through the child-click listener.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.MyAddressBean

class AddressAdapter : BaseQuickAdapter<MyAddressBean, BaseViewHolder>(R.layout.item_address_view) {
    override fun convert(helper: BaseViewHolder?, item: MyAddressBean) {

        helper?.setText(R.id.tv_user_info, item.name + " " + item.mobile)
        helper?.setText(R.id.tv_address_info, item.addressinfo)
        helper?.setChecked(R.id.tb_checked, item.isSelect)
        // Only the exact string "1" shows the default mark; any other value, null included, hides
        // it.
        helper?.setVisible(R.id.iv_default, item.isdefaul == "1")
        helper?.addOnClickListener(R.id.iv_edit)
    }

    /**
     * This clears every item first, so at most one stays selected. A position outside the data
     * throws after the clear has already run.
     */
    fun selectAddress(position: Int) {
        for (address in data) {
            address.isSelect = false
        }
        data[position].isSelect = true
        notifyDataSetChanged()
    }
}
