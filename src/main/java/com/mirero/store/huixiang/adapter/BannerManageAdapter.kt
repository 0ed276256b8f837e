/*
 * Binds banner management rows: it loads the image, shows a link caption chosen by type, and sends
 * delete and edit taps to the host through child-click callbacks.
 */
package com.mirero.store.huixiang.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.BannerManageBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class BannerManageAdapter : BaseQuickAdapter<BannerManageBean, BaseViewHolder>(R.layout.item_banner_manage) {
    override fun convert(helper: BaseViewHolder?, item: BannerManageBean?) {
        // A new loader is made for every bind; it is never stored between rows.
        val loader = GlideImageLoader()
        val type = item?.type
        loader.displayImage(mContext, item?.imgurl, helper?.getView<ImageView>(R.id.iv_banner_view))
        // Type 1 shows hrefurl and type 2 shows linkremark; null or any other type shows no link,
        // not the one a recycled row showed.
        if (type!=null&&type==1){
            // String concatenation turns a null hrefurl into the text "链接 null" instead of
            // failing.
            helper?.setText(R.id.tv_banner_specify,"链接 "+ item?.hrefurl)
        }else if (type!=null&&type==2){
            helper?.setText(R.id.tv_banner_specify,"链接 "+ item?.linkremark)
        }else{
            helper?.setText(R.id.tv_banner_specify,"")
        }

        // These ids let the host's child-click listener receive delete and edit taps along with
        // the row position.
        helper?.addOnClickListener(R.id.tv_banner_delete)
        helper?.addOnClickListener(R.id.tv_banner_edit)

    }
}
