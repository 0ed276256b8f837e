/*
 * Binds each GoodList item into an item_home_buy_help row. The cover image is loaded through
 * GlideImageLoader, and name, title and price fill three text views.
 */
package com.mirero.store.huixiang.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.GoodList
import com.mirero.store.huixiang.utils.GlideImageLoader

class HomeFreeAdapter : BaseQuickAdapter<GoodList, BaseViewHolder>(R.layout.item_home_buy_help) {

    override fun convert(helper: BaseViewHolder?, item: GoodList?) {
        // A null holder skips every call. A null item passes null values on to the image loader
        // and to each setter.
        GlideImageLoader().displayImage(mContext, item?.cover_url, helper?.getView<ImageView>(R.id.iv_good_img))
        helper?.setText(R.id.tv_name, item?.name)
        helper?.setText(R.id.tv_info, item?.title)
        helper?.setText(R.id.tv_price, item?.price)

    }
}
