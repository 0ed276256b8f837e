/*
 * Shows selected photos together with an "add" tile, using one layout per item type. Normal items
 * load their picture either from a compressed local path or from a plain path, depending on their
 * type. The add tile is hidden once the list holds more entries than maxCount.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.SelectPhotoItemBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class SelectImageAdapter(data: ArrayList<SelectPhotoItemBean>, private var maxCount:Int): BaseMultiItemQuickAdapter<SelectPhotoItemBean, BaseViewHolder>(data) {

    /**
     * These calls map each item type to its layout. They must be registered before any row is
     * bound.
     */
    init {
        addItemType(SelectPhotoItemBean.IMG_NORMAL, R.layout.item_select_image)
        addItemType(SelectPhotoItemBean.IMG_ADD, R.layout.view_default_select_img)
    }

    override fun convert(helper: BaseViewHolder?, item: SelectPhotoItemBean?) {
        // Only IMG_NORMAL items load a picture; the add tile keeps its static layout.
        if (item?.itemType == SelectPhotoItemBean.IMG_NORMAL) {
            // Type 0 reads data?.compressPath. Every other type reads path.
            when (item.type) {
                // 已选择的本地图片（压缩路径）
                0 -> {
                    GlideImageLoader().displayImage(mContext, item.data?.compressPath, helper?.getView<ImageView>(R.id.img_evaluation))
                    helper?.addOnClickListener(R.id.img_del)?.addOnClickListener(R.id.img_evaluation)
                }
                // 按路径加载的图片
                else -> {
                    GlideImageLoader().displayImage(mContext, item.path, helper?.getView<ImageView>(R.id.img_evaluation))
                    helper?.addOnClickListener(R.id.img_del)?.addOnClickListener(R.id.img_evaluation)
                }
            }
        }
        // The add tile is an entry in data, so it is counted too. With maxCount 3, three photos
        // plus the tile make 4 > 3 and the tile is hidden; two photos plus the tile make 3, and it
        // stays visible. Visibility is set in every branch because rows are reused.
        if (data.size > maxCount) {
            if (item?.itemType == SelectPhotoItemBean.IMG_ADD) {
                helper?.itemView?.visibility = View.GONE
            } else {
                helper?.itemView?.visibility = View.VISIBLE
            }
        } else {
            helper?.itemView?.visibility = View.VISIBLE
        }
    }
}
