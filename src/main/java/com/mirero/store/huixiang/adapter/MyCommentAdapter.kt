/*
 * Shows a user's own reviews: store and goods names, the comment, a star rating, the goods image,
 * an optional highlighted store reply and a grid of review images. Each bind builds a fresh
 * CommodityCommentImgAdapter for the grid and hands it the item's images. The edit and look areas
 * are registered as child click targets.
 */
package com.mirero.store.huixiang.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.MyCommentListBean
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.NoScrollGridView

class MyCommentAdapter : BaseQuickAdapter<MyCommentListBean, BaseViewHolder>(R.layout.item_my_comment) {

    override fun convert(helper: BaseViewHolder, item: MyCommentListBean) {
        helper.setText(R.id.tv_store_name, item.store_name)
        helper.setText(R.id.tv_commodity_name, item.goods_name)
        helper.setText(R.id.tv_comment, item.comment)
        helper.getView<RatingBar>(R.id.rb_star).rating = item.score.toFloat()


        GlideImageLoader().displayImage(mContext, item.goods_cover, helper.getView<ImageView>(R.id.iv_good_img))

        // A null or empty answer hides the whole reply block. The reply text view keeps whatever
        // it held before.
        if (item.answer.isNullOrEmpty()) {
            helper.getView<LinearLayout>(R.id.ll_store_answer).visibility = View.GONE
        } else {
            helper.getView<LinearLayout>(R.id.ll_store_answer).visibility = View.VISIBLE
            val builder = SpannableStringBuilder("商家回复:${item.answer}")
            // The span from 0 to 5 covers exactly the five-character prefix 商家回复:, so only that
            // prefix takes #FE605F and the reply itself keeps the view's own color.
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#FE605F"))
                    , 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            helper.getView<TextView>(R.id.tv_store_answer).text = builder
        }




        // A new grid adapter is created on every bind rather than reused. It is attached to the
        // grid before setNewData supplies the images.
        val adapter = CommodityCommentImgAdapter(mContext)
        helper.getView<NoScrollGridView>(R.id.ng_comment_img).adapter = adapter
        adapter.setNewData(item.images)

        helper.addOnClickListener(R.id.ll_edit)
        helper.addOnClickListener(R.id.ll_look)
    }
}
