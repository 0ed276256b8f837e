/*
 * Fills one goods row with an OrderInfo's image, goods name and SKU text.
 */
package com.mirero.store.huixiang.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.OrderInfo
import com.mirero.store.huixiang.utils.GlideImageLoader

class ReturnListAdapter : BaseQuickAdapter<OrderInfo, BaseViewHolder>(R.layout.item_return_order) {
    override fun convert(helper: BaseViewHolder?, item: OrderInfo?) {
        // The image goes into the view with id check_box, which is cast to ImageView here.
        GlideImageLoader().displayImage(mContext, item?.goodsimage, helper?.getView<ImageView>(R.id.check_box))
        helper?.setText(R.id.tv_goods_name, item?.goodsname)
        helper?.setText(R.id.tv_goods_spec, item?.skuinfo)
    }
}
