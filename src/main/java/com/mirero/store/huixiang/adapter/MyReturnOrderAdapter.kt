/*
 * Binds each ReturnOrderListBean to one row in a list of refund and return requests. Each row
 * shows the store name, the requested amount, the return method, a nested list of the goods
 * involved, and a status label with three button texts. The label and texts are chosen from
 * returnstate and, for state 2, from returnordersubstate. convert runs for every bound row, so it
 * rebuilds the nested goods views from scratch each time. Taps on the three buttons and on the row
 * body go to the adapter's item-child click listener.
 */
package com.mirero.store.huixiang.adapter

import android.annotation.SuppressLint
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.ReturnOrderListBean
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.RoundLittleImageView
import android.view.LayoutInflater

class MyReturnOrderAdapter : BaseQuickAdapter<ReturnOrderListBean, BaseViewHolder>(R.layout.item_my_return_order) {
    /**
     * For returnstate values other than 1, 2, 3, 5 and 6, and for state 2 with a substate outside
     * 1 to 8, none of the four status texts is set here.
     */
    @SuppressLint("ResourceType")
    override fun convert(helper: BaseViewHolder, item: ReturnOrderListBean) {
        helper.setText(R.id.tv_mall_name, item.storename)
        // The amount is printed as its string form after a yuan sign, with no rounding or
        // formatting; for example, 12.5 shows as ¥12.5.
        helper.setText(R.id.tv_final_money, "¥${item.amountapplication}")
        // returnordertype 1 is a refund only and 2 is a refund with a return of goods; any other
        // value leaves the method text empty.
        helper.setText(R.id.tv_return_method, when (item.returnordertype) {
            1-> "退款"
            2-> "退货退款"
            else -> ""
        })
        val llOrderContent = helper.getView<LinearLayout>(R.id.ll_order_content)
        // Rows are recycled, so the goods container is emptied before refilling; without this,
        // each rebind would append another copy of the goods.
        llOrderContent?.removeAllViews()
        // One view is inflated per entry in order_infos; an empty list leaves the container empty.
        for (i in item.order_infos.indices) {
            val contentView = LayoutInflater.from(mContext).inflate(R.layout.item_order_content_list_view, null)
            GlideImageLoader().displayImage(mContext, item.order_infos[i].goodsimage, contentView.findViewById<RoundLittleImageView>(R.id.iv_commodity_img))
            contentView.findViewById<TextView>(R.id.tv_commodity_name).text = item.order_infos[i].goodsname
            contentView.findViewById<TextView>(R.id.tv_spec_name).text = item.order_infos[i].skuinfo
            contentView.findViewById<TextView>(R.id.tv_commodity_price).text = item.order_infos[i].finalprice
            // The quantity is prefixed with x, so goodsnum 3 shows as x3.
            contentView.findViewById<TextView>(R.id.tv_select_num).text = "x${item.order_infos[i].goodsnum}"
            llOrderContent?.addView(contentView)
        }
        // The customer-service and details buttons keep the same text in every branch; only the
        // status label and the middle button change.
        when (item.returnstate) {
            1 -> {
                helper.setText(R.id.tv_return_type, "待处理")
                helper.setText(R.id.tv_delete_return, "联系客服")
                helper.setText(R.id.tv_cancel_return, "取消申请")
                helper.setText(R.id.tv_look_return, "查看详情")
            }
            2 -> {
                // Substates 1, 4 and 7 render identically, as do 2, 5 and 8; substates 3 and 6
                // each have their own label.
                when (item.returnordersubstate) {
                    1->{
                        helper.setText(R.id.tv_return_type, "卖家已拒绝")
                        helper.setText(R.id.tv_delete_return, "联系客服")
                        helper.setText(R.id.tv_cancel_return, "平台申请")
                        helper.setText(R.id.tv_look_return, "查看详情")
                    }
                    2->{
                        helper.setText(R.id.tv_return_type, "已向平台申请")
                        helper.setText(R.id.tv_delete_return, "联系客服")
                        helper.setText(R.id.tv_cancel_return, "取消申请")
                        helper.setText(R.id.tv_look_return, "查看详情")
                    }
                    3->{
                        helper.setText(R.id.tv_return_type, "卖家已同意")
                        helper.setText(R.id.tv_delete_return, "联系客服")
                        helper.setText(R.id.tv_cancel_return, "确认退货")
                        helper.setText(R.id.tv_look_return, "查看详情")
                    }
                    4->{
                        helper.setText(R.id.tv_return_type, "卖家已拒绝")
                        helper.setText(R.id.tv_delete_return, "联系客服")
                        helper.setText(R.id.tv_cancel_return, "平台申请")
                        helper.setText(R.id.tv_look_return, "查看详情")
                    }
                    5->{
                        helper.setText(R.id.tv_return_type, "已向平台申请")
                        helper.setText(R.id.tv_delete_return, "联系客服")
                        helper.setText(R.id.tv_cancel_return, "取消申请")
                        helper.setText(R.id.tv_look_return, "查看详情")
                    }
                    6->{
                        helper.setText(R.id.tv_return_type, "已退货")
                        helper.setText(R.id.tv_delete_return, "联系客服")
                        helper.setText(R.id.tv_cancel_return, "取消申请")
                        helper.setText(R.id.tv_look_return, "查看详情")
                    }
                    7->{
                        helper.setText(R.id.tv_return_type, "卖家已拒绝")
                        helper.setText(R.id.tv_delete_return, "联系客服")
                        helper.setText(R.id.tv_cancel_return, "平台申请")
                        helper.setText(R.id.tv_look_return, "查看详情")
                    }
                    8->{
                        helper.setText(R.id.tv_return_type, "已向平台申请")
                        helper.setText(R.id.tv_delete_return, "联系客服")
                        helper.setText(R.id.tv_cancel_return, "取消申请")
                        helper.setText(R.id.tv_look_return, "查看详情")
                    }
                }
            }
            // States 3, 5 and 6 share the same middle-button text and differ only in the status
            // label.
            3 -> {
                helper.setText(R.id.tv_return_type, "退款成功")
                helper.setText(R.id.tv_delete_return, "联系客服")
                helper.setText(R.id.tv_cancel_return, "删除订单")
                helper.setText(R.id.tv_look_return, "查看详情")
            }
            5 -> {
                helper.setText(R.id.tv_return_type, "已取消")
                helper.setText(R.id.tv_delete_return, "联系客服")
                helper.setText(R.id.tv_cancel_return, "删除订单")
                helper.setText(R.id.tv_look_return, "查看详情")
            }
            6 -> {
                helper.setText(R.id.tv_return_type, "平台已拒绝")
                helper.setText(R.id.tv_delete_return, "联系客服")
                helper.setText(R.id.tv_cancel_return, "删除订单")
                helper.setText(R.id.tv_look_return, "查看详情")
            }
        }
        // tv_cancel_return means different actions depending on the state, so a click handler has
        // to read the item's states as well as the view id.
        helper.addOnClickListener(R.id.tv_delete_return)
        helper.addOnClickListener(R.id.tv_cancel_return)
        helper.addOnClickListener(R.id.tv_look_return)
        helper.addOnClickListener(R.id.ll_content)
    }

}
