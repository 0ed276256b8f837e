/*
 * Binds product cards, and the constructor's type picks how the discount text and the ranking icon
 * appear. Types 1, 2 and 3 show the discount text, 0 and 5 hide both extras, and 4 adds medal
 * icons to the first three positions. Any other type leaves both views as the layout or an earlier
 * bind left them. Picture, name, sales count and price are bound the same way for every type.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CommodityBean
import com.mirero.store.huixiang.utils.GlideImageLoader

/**
 * Changing type after creation affects only rows bound afterwards.
 */
class CommodityAdapter(var type: Int) : BaseQuickAdapter<CommodityBean, BaseViewHolder>(R.layout.item_commodity_view) {
    override fun convert(helper: BaseViewHolder?, item: CommodityBean?) {
        // 按列表类型切换说明文字和排行图标
        when (type) {
            0 -> {
                helper?.setVisible(R.id.tv_commodity_explain, false)
                helper?.setVisible(R.id.iv_sort_icon, false)
            }
            1 -> {
                helper?.setVisible(R.id.tv_commodity_explain, true)
                helper?.setVisible(R.id.iv_sort_icon, false)
                helper?.setText(R.id.tv_commodity_explain, item?.prefecturediscounttext)
            }
            2 -> {
                helper?.setVisible(R.id.tv_commodity_explain, true)
                helper?.setVisible(R.id.iv_sort_icon, false)
                helper?.setText(R.id.tv_commodity_explain, item?.prefecturediscounttext)
            }
            3 -> {
                helper?.setVisible(R.id.tv_commodity_explain, true)
                helper?.setVisible(R.id.iv_sort_icon, false)
                helper?.setText(R.id.tv_commodity_explain, item?.prefecturediscounttext)
            }
            4 -> {
                helper?.setVisible(R.id.tv_commodity_explain, true)
                helper?.setText(R.id.tv_commodity_explain, item?.prefecturediscounttext)
                // Visibility is set for every position, so a recycled view that showed a medal at
                // position 0 hides it again at position 3 or later.
                helper?.setVisible(R.id.iv_sort_icon, helper.adapterPosition < 3)
                // Positions 0, 1 and 2 map to the first, second and third icon; later positions
                // keep the icon hidden by the line above.
                when (helper?.adapterPosition) {
                    0 -> helper.setImageResource(R.id.iv_sort_icon, R.mipmap.ic_home_sort_1)
                    1 -> helper.setImageResource(R.id.iv_sort_icon, R.mipmap.ic_home_sort_2)
                    2 -> helper.setImageResource(R.id.iv_sort_icon, R.mipmap.ic_home_sort_3)
                }
            }
            5 -> {
                helper?.setVisible(R.id.tv_commodity_explain, false)
                helper?.setVisible(R.id.iv_sort_icon, false)
            }
        }
        GlideImageLoader().displayImage(mContext, item?.cover_url, helper?.getView(R.id.iv_image))
        helper?.setText(R.id.tv_name, item?.name)
        // A null sales volume is shown as the text "null" by the string template.
        helper?.setText(R.id.tv_sale_count, "已售 ${item?.sales_volume}")
        helper?.setText(R.id.tv_commodity_price, item?.price)
    }

}
