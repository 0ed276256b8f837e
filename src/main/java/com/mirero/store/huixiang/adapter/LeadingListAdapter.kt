/*
 * Shows one coupon recipient per row: a head image, the username, the account text, and a
 * usage-state label whose text and color are chosen from usestate.
 */
package com.mirero.store.huixiang.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CouponLeadingBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class LeadingListAdapter : BaseQuickAdapter<CouponLeadingBean, BaseViewHolder>(R.layout.item_leading_view) {

    override fun convert(helper: BaseViewHolder?, item: CouponLeadingBean?) {
        // Loads the picture through displayHeadImage instead of displayImage, passing the URL and
        // target view as named arguments.
        GlideImageLoader().displayHeadImage(mContext, imageUrl = item?.userhead
                , imageView = helper?.getView(R.id.image_user_head))

        helper?.setText(R.id.tv_name, item?.username)
        helper?.setText(R.id.tv_user_level, item?.useracct)

        // usestate 0 gets its label in #FE1D1D. States 1 and 2 share #333333 and differ only in
        // text. Any other value, or a null item, sets neither text nor color on tv_use_state.
        val state = item?.usestate
        if (state == 0) {
            helper?.setText(R.id.tv_use_state, "待使用")
            helper?.setTextColor(R.id.tv_use_state, Color.parseColor("#FE1D1D"))

        } else if (state == 1) {
            helper?.setText(R.id.tv_use_state, "已使用")
            helper?.setTextColor(R.id.tv_use_state, Color.parseColor("#333333"))
        } else if (state == 2) {
            helper?.setText(R.id.tv_use_state, "已失效")
            helper?.setTextColor(R.id.tv_use_state, Color.parseColor("#333333"))

        }

    }

}
