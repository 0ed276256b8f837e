/*
 * Fills one row of the seller activity list for each item. It shows the title, a start-to-end time
 * line and an image loaded through GlideImageLoader, then picks a state badge and the label of the
 * action button from the item's state.
 */
package com.mirero.store.huixiang.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.SellerActivityListBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class ReducedListAdapter : BaseQuickAdapter<SellerActivityListBean, BaseViewHolder>(R.layout.item_reduced_view) {
    override fun convert(helper: BaseViewHolder?, item: SellerActivityListBean?) {
        helper?.setText(R.id.tv_activity_name, item?.title)
        // A null start or end time is put into the template as the text "null" rather than being
        // left out.
        helper?.setText(R.id.tv_activity_time, "活动时间:${item?.starttime}至${item?.endtime}")
        GlideImageLoader().displayImage(mContext, item?.imageurl, helper?.getView<ImageView>(R.id.iv_img))
        // States 0 and 2 both give the "删除" label, and state 1 gives "结束活动". Any other value, or a
        // null item, sets neither the badge nor the label, so the row keeps what it last showed.
        when (item?.state) {
            0 -> {
                helper?.setImageResource(R.id.tv_state, R.mipmap.ic_discount_no_start)
                helper?.setText(R.id.tv_activity_finish, "删除")
            }
            1 -> {
                helper?.setImageResource(R.id.tv_state, R.mipmap.ic_discount_start)
                helper?.setText(R.id.tv_activity_finish, "结束活动")
            }
            2 -> {
                helper?.setImageResource(R.id.tv_state, R.mipmap.ic_discount_finish)
                helper?.setText(R.id.tv_activity_finish, "删除")
            }
        }
        // The one view carries both action labels, so a click alone does not say which action was
        // offered; the item's state does.
        helper?.addOnClickListener(R.id.tv_activity_finish)
    }
}
