/*
 * Binds rows of promoted users with nickname, identity text and avatar; the adapter wires no
 * clicks, so any tap handling must come from listeners the host sets.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.GeneralizeListBean
import com.mirero.store.huixiang.utils.GlideImageLoader

/**
 * Describe: 我的推广
 */
class GeneralizeAdapter : BaseQuickAdapter<GeneralizeListBean, BaseViewHolder>(R.layout.item_generalize_view) {
    override fun convert(helper: BaseViewHolder?, item: GeneralizeListBean?) {
        helper?.setText(R.id.tv_name, item?.nick_name)
        helper?.setText(R.id.tv_type, item?.identity_text)
        GlideImageLoader().displayHeadImage(mContext, item?.avatar, helper?.getView(R.id.iv_head))
    }
}
