/*
 * Shows help entries as accordion rows: each item's isShow decides whether its content is visible
 * and which arrow is drawn. selectItem flips that flag for one entry, and a tap on the title
 * reaches the host as a child click.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.HelpListBean

/**
 * Describe: 帮助页面adapter
 */
class HelpListAdapter: BaseQuickAdapter<HelpListBean, BaseViewHolder>(R.layout.item_help_list) {

    override fun convert(helper: BaseViewHolder?, item: HelpListBean) {
        helper?.setText(R.id.tv_title, item.name)
        helper?.setText(R.id.tv_content, item.content)
        helper?.getView<TextView>(R.id.tv_content)?.visibility = if (item.isShow) View.VISIBLE else View.GONE
        helper?.setImageResource(R.id.iv_arrow, if (item.isShow) R.mipmap.ic_arrow_up_grey else R.mipmap.ic_arrow_down_grey)
        helper?.addOnClickListener(R.id.ll_title)
    }

    fun selectItem(index: Int) {
        // Other entries keep their state, so several answers can be open at once; index must be
        // inside data.
        data[index].isShow = !data[index].isShow
        notifyDataSetChanged()
    }
}
