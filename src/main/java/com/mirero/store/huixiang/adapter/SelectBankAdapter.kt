/*
 * Fills one bank card row in the card picker with the bank name, the card text and a toggle for
 * the selected state. It also registers three child views whose clicks the host tells apart by
 * view id.
 */
package com.mirero.store.huixiang.adapter

import android.widget.ToggleButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.BankCardBean
import com.mirero.store.huixiang.view.SwipeItemLayout

class SelectBankAdapter : BaseQuickAdapter<BankCardBean, BaseViewHolder>(R.layout.item_select_bank) {

    override fun convert(helper: BaseViewHolder?, item: BankCardBean?) {
        // Rows are reused, so a row that was left swiped open must be closed before it shows
        // another card.
        helper?.getView<SwipeItemLayout>(R.id.sl_bank_view)?.close()
        helper?.setText(R.id.tv_bank_name, item?.bank_name)
        helper?.setText(R.id.tv_bank_number, item?.card)
        // The toggle is checked only when selected equals 1. Any other value, or a null item,
        // leaves it unchecked.
        helper?.getView<ToggleButton>(R.id.tg_bank_select)?.isChecked = item?.selected == 1
        helper?.addOnClickListener(R.id.tv_edit_address)
        helper?.addOnClickListener(R.id.tv_del_address)
        helper?.addOnClickListener(R.id.ll_bank_view)
    }
}
