/*
 * Fills one refund or return order row. It sets the return number, the amount and the refund type,
 * then rebuilds a nested list with one inflated sub-view per goods entry. Next it reads
 * returnstate, and for state 2 also returnordersubstate, to choose the status text and the labels
 * and visibility of the two action buttons. Both buttons report clicks through the adapter's
 * child-click callback.
 */
package com.mirero.store.huixiang.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.ReturnOrderListBean
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.RoundLittleImageView

class RefundListAdapter : BaseQuickAdapter<ReturnOrderListBean, BaseViewHolder>(R.layout.item_refund_order) {
    override fun convert(helper: BaseViewHolder, item: ReturnOrderListBean) {
        helper.setText(R.id.tv_order_id, "订单编号${item.returnno}")
        helper.setText(R.id.tv_final_money, "¥${item.amountapplication}")
        // Type 1 maps to "退款" and type 2 to "退货退款". Any other value shows an empty string.
        helper.setText(R.id.tv_refun_type, when(item.returnordertype) {
            1 -> "退款"
            2 -> "退货退款"
            else ->""
        })
        val ll_order_content = helper.getView<LinearLayout>(R.id.ll_order_content)
        // Rows are reused, so the goods views added for an earlier item have to be cleared first.
        // Without this, sub-views from earlier items would build up in the row. An empty
        // order_infos leaves the container empty.
        ll_order_content?.removeAllViews()
        val count = item.order_infos.size
        for (i in 0 until count) {
            // Because the view is inflated with no parent, the layout_ attributes on its root are
            // dropped, and addView gives it the LinearLayout's default layout params.
            val v = LayoutInflater.from(mContext).inflate(R.layout.item_order_content_list_view, null)
            GlideImageLoader().displayImage(mContext, item.order_infos[i].goodsimage,
                    v.findViewById<RoundLittleImageView>(R.id.iv_commodity_img))
            val tvCommodityName = v.findViewById<TextView>(R.id.tv_commodity_name)
            tvCommodityName.text = item.order_infos[i].goodsname
            val tvSpecName = v.findViewById<TextView>(R.id.tv_spec_name)
            tvSpecName.text = item.order_infos[i].skuinfo
            val tvCommodityPrice = v.findViewById<TextView>(R.id.tv_commodity_price)
            tvCommodityPrice.text = item.order_infos[i].finalprice
            val tvSelectNum = v.findViewById<TextView>(R.id.tv_select_num)
            // A goodsnum of 3 is shown as "x3".
            tvSelectNum.text = "x" + item.order_infos[i].goodsnum
            ll_order_content?.addView(v)
        }
        // State 1 offers reject and agree. State 2 branches on its sub-state. States 3, 5 and 6
        // show a final status with only a delete button. Any other value, such as 4, changes
        // nothing, so this row keeps the status text and buttons of whatever item it showed
        // before.
        when(item.returnstate) {
            1 -> {
                helper.setText(R.id.tv_refund_state, "待处理")
                // Both labels are set here because another state may have left "删除订单" on the first
                // button.
                helper.setText(R.id.tv_order_button_1, "拒绝")
                helper.setText(R.id.tv_order_button_2, "同意")
                val first = helper.getView<TextView>(R.id.tv_order_button_1)
                first.visibility = View.VISIBLE
                val second = helper.getView<TextView>(R.id.tv_order_button_2)
                second.visibility = View.VISIBLE
            }
            2 -> {
                // Sub-states 1, 4 and 7 show "卖家已拒绝", sub-states 2, 5 and 8 show "买家已向平台申请", and
                // sub-state 3 shows "卖家已同意"; all of these hide both buttons. For example,
                // returnstate 2 with sub-state 6 shows "买家已退货" and brings back the reject and
                // agree buttons. A sub-state outside 1 to 8 changes nothing.
                when(item.returnordersubstate) {
                    1 -> {
                        helper.setText(R.id.tv_refund_state, "卖家已拒绝")
                        val first = helper.getView<TextView>(R.id.tv_order_button_1)
                        first.visibility = View.GONE
                        val second = helper.getView<TextView>(R.id.tv_order_button_2)
                        second.visibility = View.GONE
                    }
                    2 -> {
                        helper.setText(R.id.tv_refund_state, "买家已向平台申请")
                        val first = helper.getView<TextView>(R.id.tv_order_button_1)
                        first.visibility = View.GONE
                        val second = helper.getView<TextView>(R.id.tv_order_button_2)
                        second.visibility = View.GONE
                    }
                    3 -> {
                        helper.setText(R.id.tv_refund_state, "卖家已同意")
                        val first = helper.getView<TextView>(R.id.tv_order_button_1)
                        first.visibility = View.GONE
                        val second = helper.getView<TextView>(R.id.tv_order_button_2)
                        second.visibility = View.GONE
                    }
                    4 -> {
                        helper.setText(R.id.tv_refund_state, "卖家已拒绝")
                        val first = helper.getView<TextView>(R.id.tv_order_button_1)
                        first.visibility = View.GONE
                        val second = helper.getView<TextView>(R.id.tv_order_button_2)
                        second.visibility = View.GONE
                    }
                    5 -> {
                        helper.setText(R.id.tv_refund_state, "买家已向平台申请")
                        val first = helper.getView<TextView>(R.id.tv_order_button_1)
                        first.visibility = View.GONE
                        val second = helper.getView<TextView>(R.id.tv_order_button_2)
                        second.visibility = View.GONE
                    }
                    6 -> {
                        helper.setText(R.id.tv_refund_state, "买家已退货")
                        helper.setText(R.id.tv_order_button_1, "拒绝")
                        helper.setText(R.id.tv_order_button_2, "同意")
                        val first = helper.getView<TextView>(R.id.tv_order_button_1)
                        first.visibility = View.VISIBLE
                        val second = helper.getView<TextView>(R.id.tv_order_button_2)
                        second.visibility = View.VISIBLE
                    }
                    7 -> {
                        helper.setText(R.id.tv_refund_state, "卖家已拒绝")
                        val first = helper.getView<TextView>(R.id.tv_order_button_1)
                        first.visibility = View.GONE
                        val second = helper.getView<TextView>(R.id.tv_order_button_2)
                        second.visibility = View.GONE
                    }
                    8 -> {
                        helper.setText(R.id.tv_refund_state, "买家已向平台申请")
                        val first = helper.getView<TextView>(R.id.tv_order_button_1)
                        first.visibility = View.GONE
                        val second = helper.getView<TextView>(R.id.tv_order_button_2)
                        second.visibility = View.GONE
                    }
                }
            }
            3 -> {
                helper.setText(R.id.tv_refund_state, "退款成功")
                // Only the first button is relabelled, and the second is hidden.
                helper.setText(R.id.tv_order_button_1, "删除订单")
                val first = helper.getView<TextView>(R.id.tv_order_button_1)
                first.visibility = View.VISIBLE
                val second = helper.getView<TextView>(R.id.tv_order_button_2)
                second.visibility = View.GONE
            }
            5 -> {
                helper.setText(R.id.tv_refund_state, "买家已取消")
                helper.setText(R.id.tv_order_button_1, "删除订单")
                val first = helper.getView<TextView>(R.id.tv_order_button_1)
                first.visibility = View.VISIBLE
                val second = helper.getView<TextView>(R.id.tv_order_button_2)
                second.visibility = View.GONE
            }
            6 -> {
                helper.setText(R.id.tv_refund_state, "平台已拒绝")
                helper.setText(R.id.tv_order_button_1, "删除订单")
                val first = helper.getView<TextView>(R.id.tv_order_button_1)
                first.visibility = View.VISIBLE
                val second = helper.getView<TextView>(R.id.tv_order_button_2)
                second.visibility = View.GONE
            }
        }
        // Listeners are added for both buttons on every bind, even when a button is GONE. The
        // first button means either reject or delete depending on the state, so click handling has
        // to read the item's state.
        helper.addOnClickListener(R.id.tv_order_button_1)
        helper.addOnClickListener(R.id.tv_order_button_2)
    }
}
