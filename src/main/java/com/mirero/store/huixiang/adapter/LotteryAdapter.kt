/*
 * Renders lottery goods rows whose state button depends on two constructor settings. lotteryType
 * picks the kind of lottery, and type decides whether the button is live or shows the ended style.
 * Both fields are vars read on every bind, so a change shows only in rows bound after it.
 */
package com.mirero.store.huixiang.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.LotteryListBean
import com.mirero.store.huixiang.utils.GlideImageLoader

/**
 * A type equal to 1 turns on the per-item participation button, and any other value marks every
 * row as ended. Only lotteryType "0" and "1" get anything beyond image, name and price.
 */
class LotteryAdapter(var type: Int,
                     var lotteryType: String)
    : BaseQuickAdapter<LotteryListBean, BaseViewHolder>(R.layout.item_lottery_view) {

    override fun convert(helper: BaseViewHolder?, item: LotteryListBean?) {
        GlideImageLoader().displayImage(mContext, item?.image, helper?.getView<ImageView>(R.id.iv_good_img))
        helper?.setText(R.id.tv_goods_name, item?.goodsname)
        helper?.setText(R.id.tv_price, item?.price)

        // For a lotteryType other than "0" or "1", neither tv_number nor tv_lottery_state is
        // touched.
        when (lotteryType) {
            "0", "1" -> {

                if (lotteryType == "0") {
                    helper?.getView<TextView>(R.id.tv_number)?.visibility = View.GONE
                } else if (lotteryType == "1") {
                    helper?.getView<TextView>(R.id.tv_number)?.visibility = View.VISIBLE
                    // The quantity label is 数量 followed by goodsnums, so goodsnums 3 gives 数量3.
                    helper?.setText(R.id.tv_number, "数量" + item?.goodsnums)
                }
                if (type == 1) {
                    // The two lottery types use opposite styles for the same partstate. Type "0"
                    // shows an outline button for partstate 0 and a filled one for 1, while type
                    // "1" fills for 0 and outlines for 1. For example, lotteryType "1" with
                    // partstate 0 gives bg_red_full_12, the label 0元助力 and white text. A partstate
                    // other than 0 or 1 leaves the button as it was.
                    val partState = item?.partstate
                    if (lotteryType == "0") {
                        if (partState == 0) {
                            //可参与
                            helper?.setBackgroundRes(R.id.tv_lottery_state, R.drawable.bg_red_line_12)
                            helper?.setText(R.id.tv_lottery_state, "去抽奖")
                            helper?.setTextColor(R.id.tv_lottery_state, Color.parseColor("#FE605F"))


                        } else if (partState == 1) {
                            //已参与
                            helper?.setBackgroundRes(R.id.tv_lottery_state, R.drawable.bg_red_full_12)
                            helper?.setText(R.id.tv_lottery_state, "已参与")
                            helper?.setTextColor(R.id.tv_lottery_state, Color.parseColor("#FFFFFF"))
                        }


                    } else if (lotteryType == "1") {
                        if (partState == 0) {
                            //可参与
                            helper?.setBackgroundRes(R.id.tv_lottery_state, R.drawable.bg_red_full_12)
                            helper?.setText(R.id.tv_lottery_state, "0元助力")
                            helper?.setTextColor(R.id.tv_lottery_state, Color.parseColor("#FFFFFF"))


                        } else if (partState == 1) {
                            //已参与
                            helper?.setBackgroundRes(R.id.tv_lottery_state, R.drawable.bg_red_line_12)
                            helper?.setText(R.id.tv_lottery_state, "已参与")
                            helper?.setTextColor(R.id.tv_lottery_state, Color.parseColor("#FE605F"))
                        }
                    }


                } else {
                    //活动已结束
                    helper?.setBackgroundRes(R.id.tv_lottery_state, R.drawable.bg_grey_full_12)
                    helper?.setText(R.id.tv_lottery_state, "已结束")
                    helper?.setTextColor(R.id.tv_lottery_state, Color.parseColor("#FFFFFF"))

                }
            }


        }
    }
}
