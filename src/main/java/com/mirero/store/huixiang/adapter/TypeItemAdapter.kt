/*
 * Shows one TypeChildBean per cell: an image loaded from img_url through GlideImageLoader, and the
 * name.
 */
package com.mirero.store.huixiang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.TypeChildBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class TypeItemAdapter : BaseQuickAdapter<TypeChildBean, BaseViewHolder>(R.layout.item_type_data_view) {
    /**
     * The parameters are nullable, so a null helper skips both bindings.
     */
    override fun convert(helper: BaseViewHolder?, item: TypeChildBean?) {
        GlideImageLoader().displayImage(mContext, item?.img_url, helper?.getView(R.id.iv_image))
        helper?.setText(R.id.tv_name, item?.name)
    }

}
