/*
 * Binds messages into rows of title, time and content, with an icon that reflects the message
 * state.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.MessageBean

class MessageListAdapter : BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.item_message_view) {

    override fun convert(helper: BaseViewHolder?, item: MessageBean?) {
        helper?.setText(R.id.tv_title, item?.title)
        helper?.setText(R.id.tv_time, item?.time)
        helper?.setText(R.id.tv_message, item?.content)
        // Only state 0 shows ic_message_on. Any other state, or a null item, shows ic_message_off.
        helper?.setImageResource(R.id.iv_message, if (item?.state == 0) {
            R.mipmap.ic_message_on
        } else {
            R.mipmap.ic_message_off
        })
    }
}
