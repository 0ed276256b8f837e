/*
 * Lists nearby places with a name and a distance line; distance 120 in city A, district B shows as
 * "120m | A B". The selection toggle is visible only when isSearch is true.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.ToggleButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.PoiListBean

class PoiItemAdapter(var isSearch:Boolean) : BaseQuickAdapter<PoiListBean, BaseViewHolder>(R.layout.item_address_details_item) {
    override fun convert(helper: BaseViewHolder?, item: PoiListBean) {
        helper?.setText(R.id.tv_address_name, item.poiData.title)
        helper?.setText(R.id.tv_address_info, item.poiData.distance.toString()+"m | "+item.poiData.cityName+" "+item.poiData.adName)
        helper?.setChecked(R.id.tv_choice, item.isSelected)
        helper?.getView<ToggleButton>(R.id.tv_choice)?.visibility=if (isSearch) View.VISIBLE else View.GONE
    }

    /**
     * Exactly one place is selected after this call; position must be a valid index, since
     * data[position] throws otherwise.
     */
    fun selectItem(position: Int) {
        for (bean in data) {
            bean.isSelected=false
        }
        data[position].isSelected=true
        notifyDataSetChanged()
    }
    }
