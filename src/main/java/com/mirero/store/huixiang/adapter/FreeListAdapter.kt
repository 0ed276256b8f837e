/*
 * Binds one helper per row, showing the avatar from image, the name, and the addtime text exactly
 * as the bean holds it; rows set no click handling of their own.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.FreeHelpList
import com.mirero.store.huixiang.utils.GlideImageLoader

/**
 * Describe: 免费助力
 */
class FreeListAdapter : BaseQuickAdapter<FreeHelpList, BaseViewHolder>(R.layout.item_free_list) {
    override fun convert(helper: BaseViewHolder?, item: FreeHelpList?) {
        GlideImageLoader().displayHeadImage(mContext, item?.image, helper?.getView(R.id.iv_head))
        helper?.setText(R.id.tv_user_name, item?.name)
        helper?.setText(R.id.tv_user_time, item?.addtime)
    }
}
