/*
 * Binds one CommodityBean per row: the cover image is loaded through GlideImageLoader, and the
 * name, price and a sales-count label are set as text.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CommodityBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class StoreCommodityListAdapter: BaseQuickAdapter<CommodityBean, BaseViewHolder>(R.layout.item_store_commoditys) {
    /**
     * Both parameters are nullable, so every call is a safe call, and a null helper skips all
     * binding.
     */
    override fun convert(helper: BaseViewHolder?, item: CommodityBean?) {
        GlideImageLoader().displayImage(mContext, item?.cover_url, helper?.getView(R.id.iv_commodity))
        helper?.setText(R.id.tv_commodity_name, item?.name)
        // The sales volume is interpolated after a fixed prefix, so a null value here would appear
        // as the text null.
        helper?.setText(R.id.tv_sale_count, "已售${item?.sales_volume}")
        helper?.setText(R.id.tv_commodity_money, item?.price)
    }
}
