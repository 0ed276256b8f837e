/*
 * Lists lottery codes in item_share_count rows, each showing the time a code was added and its
 * code number. A null item passes nulls to both setters.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.LotteryCodeBean

class LotteryShareCountAdapter : BaseQuickAdapter<LotteryCodeBean, BaseViewHolder>(R.layout.item_share_count) {

    override fun convert(helper: BaseViewHolder?, item: LotteryCodeBean?) {
        helper?.setText(R.id.tv_time, item?.addtime)
        helper?.setText(R.id.tv_code, item?.codenumber)

    }
}
