/*
 * Fills one review row per CommentListBean: the avatar, user name, time, text and a star rating,
 * then an optional merchant reply and a grid of review images. The reply block is shown or hidden
 * for each item, and its text starts with a colored fixed prefix. Images go through a new
 * CommodityCommentImgAdapter on every bind.
 */
package com.mirero.store.huixiang.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CommentListBean
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.NoScrollGridView

class StoreCommentAdapter: BaseQuickAdapter<CommentListBean, BaseViewHolder>(R.layout.item_store_comment){

    override fun convert(helper: BaseViewHolder, item: CommentListBean) {
        GlideImageLoader().displayImage(mContext, item.user_avatar, helper.getView(R.id.iv_user_head))
        helper.setText(R.id.user_name, item.user_name)
        helper.setText(R.id.tv_send_time, item.comment_time)
        // A null or empty comment shows a fixed placeholder text instead of a blank line.
        helper.setText(R.id.tv_user_say, if (item.comment.isNullOrEmpty()) "无评价内容" else item.comment)
        helper.getView<RatingBar>(R.id.rb_comment_score).rating = item.score
        // Visibility is set in both branches because rows are recycled; otherwise a view that once
        // showed a reply would keep it visible for an item that has none.
        if (item.answer.isNullOrEmpty()){
            helper.getView<LinearLayout>(R.id.ll_store_answer).visibility = View.GONE
        }else{
            helper.getView<LinearLayout>(R.id.ll_store_answer).visibility = View.VISIBLE
            // The prefix and the answer form one string, so a single span can color only the
            // prefix part.
            val styledText = SpannableStringBuilder("商家回复:"+item.answer)
            // The span runs from index 0 to 5, which is exactly the five characters of the prefix,
            // so the answer text after it keeps its default color.
            styledText.setSpan(ForegroundColorSpan(Color.parseColor("#FE605F")), 0, 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            helper.getView<TextView>(R.id.tv_store_answer).text = styledText
        }
        val commentImageAdapter = CommodityCommentImgAdapter(mContext)
        helper.getView<NoScrollGridView>(R.id.ng_comment_img).adapter=commentImageAdapter
        commentImageAdapter.setNewData(item.images)
    }

}
