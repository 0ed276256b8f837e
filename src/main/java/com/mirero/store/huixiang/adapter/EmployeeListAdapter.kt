/*
 * Binds employee rows with avatar, nickname and account. Taps on the delete control reach the host
 * as a child click carrying the row position.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.EmployeeBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class EmployeeListAdapter : BaseQuickAdapter<EmployeeBean, BaseViewHolder>(R.layout.item_employee_view) {
    override fun convert(helper: BaseViewHolder?, item: EmployeeBean?) {

        GlideImageLoader().displayHeadImage(mContext, item?.avatar_url, helper?.getView(R.id.iv_user_img))
        helper?.setText(R.id.tv_name, item?.nick_name)
        helper?.setText(R.id.tv_phone, item?.account)
        helper?.addOnClickListener(R.id.tv_employ_delete)
    }
}
