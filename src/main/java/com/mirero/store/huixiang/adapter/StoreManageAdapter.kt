/*
 * Lists stores as rows that show a logo, name and telephone number. The logo goes through
 * displayStoreHeadImage rather than the plain displayImage used by the other adapters.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.EmployeeStoreBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class StoreManageAdapter: BaseQuickAdapter<EmployeeStoreBean, BaseViewHolder>(R.layout.item_manage_store){
    /**
     * helper and item are nullable, so all three bindings are safe calls and do nothing when
     * helper is null.
     */
    override fun convert(helper: BaseViewHolder?, item: EmployeeStoreBean?) {
        GlideImageLoader().displayStoreHeadImage(mContext, item?.logo, helper?.getView(R.id.iv_store_logo))
        helper?.setText(R.id.tv_store_name, item?.name)
        helper?.setText(R.id.tv_store_phone, item?.telephone)
    }
}
