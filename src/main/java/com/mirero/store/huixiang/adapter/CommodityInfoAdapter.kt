/*
 * Binds each image URL in the list to one image view, loaded through
 * GlideImageLoader.displayCommodityInfoImage.
 */
package com.mirero.store.huixiang.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.utils.GlideImageLoader

class CommodityInfoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image_show) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        val imgShow = helper.getView<ImageView>(R.id.iv_show)

        // A null URL is passed on to the loader unchanged.
        GlideImageLoader().displayCommodityInfoImage(mContext, item, imgShow)
    }
}
