/*
 * Binds rows that show a posted comment, with its goods, user, time, rating and images, plus a
 * reply field whose text is written into the row's replycontent. The reply field counts down from
 * 150 characters and cannot take focus by touch once the comment is marked checked. As in the
 * comment-submit rows, the text watcher is attached only while the field has focus, so a recycled
 * field does not write into another comment.
 */
package com.mirero.store.huixiang.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CommentDetailBean
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.NoScrollGridView

class CommodityCheckAdapter : BaseQuickAdapter<CommentDetailBean, BaseViewHolder>(R.layout.item_comment_check) {


    override fun convert(helper: BaseViewHolder?, item: CommentDetailBean) {
        GlideImageLoader().displayImage(mContext, item.goodscover, helper?.getView(R.id.iv_image))
        GlideImageLoader().displayImage(mContext, item.avatar, helper?.getView(R.id.iv_icon))
        helper?.setText(R.id.tv_comment_goods_name, item.goodsname)
        helper?.setText(R.id.tv_comment_spec, item.skuname)
        helper?.setText(R.id.tv_user_name, item.name)
        helper?.setText(R.id.tv_comment_time, item.addtime)
        helper?.setText(R.id.tv_commodity_comment, item.content)
        helper?.getView<RatingBar>(R.id.rb_star)?.rating = item.scores
        // A new image adapter is created on every bind, so a recycled grid never shows the
        // previous comment's images.
        val commentCheckImgAdapter = CommodityCommentImgAdapter(mContext)
        helper?.getView<NoScrollGridView>(R.id.gridview)?.adapter = commentCheckImgAdapter
        commentCheckImgAdapter.setNewData(item.images)
        // A row bound again while its field keeps the focus still carries the watcher of the comment
        // it showed before: its focus listener takes it off before the new text is set.
        helper?.getView<EditText>(R.id.et_comment_info)?.let { it.onFocusChangeListener?.onFocusChange(it, false) }
        helper?.setText(R.id.et_comment_info, item.replycontent)
        // orEmpty makes a missing reply count as zero characters, so the counter shows 150.
        helper?.setText(R.id.tv_hint, "剩余" + (150 - item.replycontent.orEmpty().length) + "字")

        // With isChecked true, touching the field cannot focus it, so the focus listener below
        // never attaches the watcher by touch and replycontent is not edited.
        helper?.getView<EditText>(R.id.et_comment_info)?.isFocusableInTouchMode = !item.isChecked

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                item.replycontent = s.toString()
                helper?.setText(R.id.tv_hint, "剩余" + (150 - s.toString().length) + "字")
            }
        }

        helper?.getView<EditText>(R.id.et_comment_info)?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // helper cannot be null here, because the listener is only set through a safe
                    // call on helper.
                    helper!!.getView<EditText>(R.id.et_comment_info).addTextChangedListener(textWatcher)
                } else {
                    helper!!.getView<EditText>(R.id.et_comment_info).removeTextChangedListener(textWatcher)
                }
            }
        }
        // A field that kept the focus gets this comment's watcher now, as a focus change would.
        if (helper?.getView<EditText>(R.id.et_comment_info)?.hasFocus() == true) helper.getView<EditText>(R.id.et_comment_info).addTextChangedListener(textWatcher)
    }
}
