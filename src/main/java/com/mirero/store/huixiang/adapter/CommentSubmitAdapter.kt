/*
 * Binds one review-entry row per ordered goods: picture, name and spec, a comment field with a
 * 150-character countdown, a star rating and a nested grid of chosen photos. Every edit is written
 * back into the row's CommentBean (commentInfo, star, imgList, listLocalMedia), so the beans hold
 * what the user entered. A text watcher is attached only while the comment field has focus, so a
 * recycled EditText never writes into a bean it no longer shows. Tapping the add tile opens the
 * gallery for a result, using the row's adapter position as request code, and selectImgItem writes
 * a returned selection into that row and rebinds it.
 */
package com.mirero.store.huixiang.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CommentBean
import com.mirero.store.huixiang.bean.SelectPhotoItemBean
import com.mirero.store.huixiang.modules.mine.CommentSubmitActivity
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.RatingStar

class CommentSubmitAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_comment_submit_view) {


    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        GlideImageLoader().displayImage(mContext, item.commodity?.goodsimage, helper.getView(R.id.iv_image))
        helper.setText(R.id.tv_commodity_name, item.commodity?.goodsname)
        helper.setText(R.id.tv_commodity_spec, item.commodity?.skuinfo)
        // A row bound again while its field keeps the focus still carries the watcher of the goods
        // it showed before: its focus listener takes it off before the new text is set.
        helper.getView<EditText>(R.id.et_comment_info).let { it.onFocusChangeListener?.onFocusChange(it, false) }
        helper.setText(R.id.et_comment_info, item.commentInfo)
        // The counter is 150 minus the text length; a stored comment of 20 characters shows 130.
        helper.setText(R.id.tv_hint, "剩余" + (150 - item.commentInfo.length) + "字")
        //星星
        helper.getView<RatingStar>(R.id.rs_star_1).star = item.star
        //文字监听
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The watcher captures the bean of this bind, so typing updates only the goods
                // this row currently shows.
                item.commentInfo = s.toString()
                helper.setText(R.id.tv_hint, "剩余" + (150 - s.toString().length) + "字")
            }
        }

        // Each bind replaces the listener so its closure holds this bind's watcher; the call above
        // must run before this assignment, or the previous watcher could no longer be reached and
        // removed.
        helper.getView<EditText>(R.id.et_comment_info).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    helper.getView<EditText>(R.id.et_comment_info).addTextChangedListener(textWatcher)
                } else {
                    helper.getView<EditText>(R.id.et_comment_info).removeTextChangedListener(textWatcher)
                }
            }
        }
        // A field that kept the focus gets this goods' watcher now, as a focus change would.
        if (helper.getView<EditText>(R.id.et_comment_info).hasFocus()) helper.getView<EditText>(R.id.et_comment_info).addTextChangedListener(textWatcher)

        helper.getView<RatingStar>(R.id.rs_star_1).setOnStarChangeListener(object : RatingStar.OnStarChangeListener {
            override fun onStarChange(star: Int) {
                // The chosen star count goes straight into the bean; the rating view was set from
                // the same field above.
                item.star = star
            }
        })

        //RecyclerView 代码
        val selectImgRcyView = helper.getView<RecyclerView>(R.id.rcy_select_img)
        val mAdapter = SelectImageAdapter(item.imgList, 6)
        // The grid has four columns, the same span the gallery uses below.
        val mLayoutManager = GridLayoutManager(mContext, 4)
        selectImgRcyView.layoutManager = mLayoutManager
        // A recycled row's list already has its spacing.
        if (selectImgRcyView.itemDecorationCount == 0) selectImgRcyView.addItemDecoration(GridSpacingItemDecoration(4, 5, false))
        selectImgRcyView.adapter = mAdapter
        // A type-2 entry with no media is the add-photo tile, and clicking it opens the gallery. A
        // row bound again already has it.
        if (item.imgList.none { it.itemType == SelectPhotoItemBean.IMG_ADD }) item.imgList.add(SelectPhotoItemBean(SelectPhotoItemBean.IMG_ADD, null))
        mAdapter.setNewData(item.imgList)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (adapter.getItemViewType(position) == SelectPhotoItemBean.IMG_ADD) {
                // The cast needs the adapter to be hosted in CommentSubmitActivity. Passing
                // listLocalMedia keeps earlier picks selected, at most six, and the request code
                // is this row's position so the result can be routed back to it.
                PictureSelector.create(mContext as CommentSubmitActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .maxSelectNum(6)// 最大图片选择数量
                        .selectionMedia(item.listLocalMedia)// 是否传入已选图片
                        .isCamera(true)
                        .compress(true)
                        .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                        .hideBottomControls(false)// 是否显示uCrop工具栏
                        .compress(true)// 是否压缩
                        .forResult(helper.adapterPosition)//结果回调onActivityResult code
            }
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (adapter.getItemViewType(position) == SelectPhotoItemBean.IMG_NORMAL) {
                if (view.id == R.id.img_del) {
                    // Both lists are removed at the same index, which relies on them staying
                    // index-aligned: photo entries come first in selection order and the add tile
                    // is last.
                    item.imgList.removeAt(position)
                    item.listLocalMedia.removeAt(position)
                    mAdapter.notifyDataSetChanged()
                } else if (view.id == R.id.img_evaluation) {
                    // The preview opens at the tapped index in listLocalMedia, which matches the
                    // grid index because of the same alignment.
                    PictureSelector.create(mContext as CommentSubmitActivity)
                            .themeStyle(R.style.picture_default_style) // xml设置主题
                            .openExternalPreview(position, item.listLocalMedia)
                }
            }
        }
    }

    //用选择结果替换该条目已选的图片
    fun selectImgItem(position: Int, selectList: List<LocalMedia>) {
        // The row's selection is replaced rather than appended to: three chosen photos give three
        // photo entries, and clearing imgList also drops the add tile.
        val listLocalMedia = getData()[position].listLocalMedia
        val imgList = getData()[position].imgList
        listLocalMedia.clear()
        listLocalMedia.addAll(selectList)
        imgList.clear()
        for (i in selectList) {
            imgList.add(SelectPhotoItemBean(SelectPhotoItemBean.IMG_NORMAL, i))
        }
        // Rebinding runs convert again, which finds no add tile and appends one, so three photos
        // end as four grid entries.
        notifyItemChanged(position)
    }
}
