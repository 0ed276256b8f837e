/*
 * Renders the user's own lottery entries in the same item_lottery_view layout as LotteryAdapter,
 * but the button shows the entry's progress rather than whether the user can join. lotteryType
 * alone drives it: type "1" maps state to four labels, and type "0" maps isopen to two. Values
 * outside these leave the button untouched, and any lotteryType other than "0" or "1" binds only
 * image, name and price.
 */
package com.mirero.store.huixiang.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.MyLotteryListBean
import com.mirero.store.huixiang.utils.GlideImageLoader

class MyLotteryAdapter(var lotteryType: String)
    : BaseQuickAdapter<MyLotteryListBean, BaseViewHolder>(R.layout.item_lottery_view) {

    override fun convert(helper: BaseViewHolder?, item: MyLotteryListBean?) {
        GlideImageLoader().displayImage(mContext, item?.image, helper?.getView<ImageView>(R.id.iv_good_img))
        helper?.setText(R.id.tv_goods_name, item?.goodsname)
        helper?.setText(R.id.tv_price, item?.price)

        when (lotteryType) {
            "0", "1" -> {

                if (lotteryType == "0") {
                    helper?.getView<TextView>(R.id.tv_number)?.visibility = View.GONE
                } else if (lotteryType == "1") {
                    helper?.getView<TextView>(R.id.tv_number)?.visibility = View.VISIBLE
                    helper?.setText(R.id.tv_number, "数量" + item?.goodsnums)
                }

                // state is read for every lotteryType but used only when lotteryType is "1".
                val partState = item?.state
                if (lotteryType == "1") {
                    // States 0 and 1 share the outline red style and differ only in label. States
                    // 2 and 3 share the grey filled style with white text; for example, state 3
                    // gives bg_grey_full_12 and 已取消.
                    when (partState) {
                        1 -> {//待完成
                            helper?.setBackgroundRes(R.id.tv_lottery_state, R.drawable.bg_red_line_12)
                            helper?.setText(R.id.tv_lottery_state, "继续助力")
                            helper?.setTextColor(R.id.tv_lottery_state, Color.parseColor("#FE605F"))
                        }
                        0 -> {//未开始
                            helper?.setBackgroundRes(R.id.tv_lottery_state, R.drawable.bg_red_line_12)
                            helper?.setText(R.id.tv_lottery_state, "未开始")
                            helper?.setTextColor(R.id.tv_lottery_state, Color.parseColor("#FE605F"))
                        }
                        2 -> {//已结束
                            helper?.setBackgroundRes(R.id.tv_lottery_state, R.drawable.bg_grey_full_12)
                            helper?.setText(R.id.tv_lottery_state, "已结束")
                            helper?.setTextColor(R.id.tv_lottery_state, Color.parseColor("#FFFFFF"))
                        }
                        3 -> {//已取消
                            helper?.setBackgroundRes(R.id.tv_lottery_state, R.drawable.bg_grey_full_12)
                            helper?.setText(R.id.tv_lottery_state, "已取消")
                            helper?.setTextColor(R.id.tv_lottery_state, Color.parseColor("#FFFFFF"))
                        }
                    }
                } else if (lotteryType == "0") {
                    // For lotteryType "0" the draw status comes from isopen, not state. isopen 0
                    // shows the outline 待开奖 button and 1 shows the grey filled 已开奖 one. A null
                    // item or any other value changes nothing.
                    if (item?.isopen == 0) {
                        helper?.setBackgroundRes(R.id.tv_lottery_state, R.drawable.bg_red_line_12)
                        helper?.setText(R.id.tv_lottery_state, "待开奖")
                        helper?.setTextColor(R.id.tv_lottery_state, Color.parseColor("#FE605F"))

                    } else if (item?.isopen == 1) {
                        helper?.setBackgroundRes(R.id.tv_lottery_state, R.drawable.bg_grey_full_12)
                        helper?.setText(R.id.tv_lottery_state, "已开奖")
                        helper?.setTextColor(R.id.tv_lottery_state, Color.parseColor("#FFFFFF"))
                    }
                }
            }


        }
    }
}
