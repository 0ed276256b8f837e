/*
 * Binds each order to a seller-side row in a BaseQuickAdapter list. For every order, convert fills
 * the header amounts, rebuilds the nested goods rows from item.infos, and then picks the status
 * label and the three action buttons from orderstatus. Taps on the buttons are registered as child
 * clicks, so the host reacts to them through the adapter's item-child click callback. The host has
 * to read orderstatus to know what a given button means.
 */
package com.mirero.store.huixiang.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.OrderListBean
import com.mirero.store.huixiang.utils.GlideImageLoader
import com.mirero.store.huixiang.view.RoundLittleImageView

/**
 * Each row inflates item_seller_order, and convert runs again every time a recycled row is rebound
 * to another order.
 */
class SellerOrderAdapter : BaseQuickAdapter<OrderListBean, BaseViewHolder>(R.layout.item_seller_order) {
    override fun convert(helper: BaseViewHolder, item: OrderListBean) {
        // The values are concatenated exactly as the bean holds them, with no number formatting,
        // so the bean's string form is what appears.
        helper.setText(R.id.tv_order_num, "订单编号" + item.orderno)
        helper.setText(R.id.tv_product_money, "总价¥" + item.orderamount)
        helper.setText(R.id.tv_discount_price, "优惠" + item.voucherprice)
        helper.setText(R.id.tv_final_money, "¥" + item.finalamount)

        // All three buttons are registered on every bind, whether or not they end up visible; the
        // callback receives only the view id.
        helper.addOnClickListener(R.id.tv_order_button_1)
        helper.addOnClickListener(R.id.tv_order_button_2)
        helper.addOnClickListener(R.id.tv_order_button_3)

        val llLayout = helper.getView<LinearLayout>(R.id.ll_order_content)
        // Rows are reused, so the goods rows of the previously bound order must be cleared first,
        // or they would pile up.
        llLayout?.removeAllViews()

        // An empty infos list leaves the container empty. Each goods row is freshly inflated on
        // every bind, not reused.
        for (i in 0 until item.infos.size) {
            val orderView = LayoutInflater.from(mContext).inflate(R.layout.item_order_content_list_view, null)
            GlideImageLoader().displayImage(mContext, item.infos[i].goodsimage, orderView.findViewById<RoundLittleImageView>(R.id.iv_commodity_img))

            orderView.findViewById<TextView>(R.id.tv_commodity_name).text = item.infos[i].goodsname
            orderView.findViewById<TextView>(R.id.tv_spec_name).text = item.infos[i].skuinfo
            orderView.findViewById<TextView>(R.id.tv_commodity_price).text = item.infos[i].finalprice
            orderView.findViewById<TextView>(R.id.tv_select_num).text = "x" + item.infos[i].goodsnum
            llLayout?.addView(orderView)
        }

        // Only the listed statuses change the label and the buttons. Any other value leaves
        // whatever texts and visibilities the reused row last had.
        when (item.orderstatus) {
            1 -> {
                helper.setText(R.id.tv_status, "等待买家付款")
                helper.setText(R.id.tv_order_button_1, "查看详情")
                helper.getView<View>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<View>(R.id.tv_order_button_2).visibility = View.GONE
                helper.getView<View>(R.id.tv_order_button_3).visibility = View.GONE
            }
            2 -> {
                helper.setText(R.id.tv_status, "已发货")
                helper.setText(R.id.tv_order_button_1, "查看详情")
                helper.setText(R.id.tv_order_button_2, "物流信息")
                helper.getView<View>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<View>(R.id.tv_order_button_2).visibility = View.VISIBLE
                helper.getView<View>(R.id.tv_order_button_3).visibility = View.GONE
            }
            // Statuses 3 and 5 share one display: the success label plus details and review
            // buttons.
            3,5 -> {
                helper.setText(R.id.tv_status, "交易成功")
                helper.setText(R.id.tv_order_button_1, "查看详情")
                helper.setText(R.id.tv_order_button_2, "查看评价")
                helper.getView<View>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<View>(R.id.tv_order_button_2).visibility = View.VISIBLE
                helper.getView<View>(R.id.tv_order_button_3).visibility = View.GONE
            }
            // Here button 1 becomes the delete action and details moves to button 2, so a click on
            // tv_order_button_1 means delete only when the status is 4.
            4 -> {
                helper.setText(R.id.tv_status, "已取消")
                helper.setText(R.id.tv_order_button_1, "删除订单")
                helper.setText(R.id.tv_order_button_2, "查看详情")
                helper.getView<View>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<View>(R.id.tv_order_button_2).visibility = View.VISIBLE
                helper.getView<View>(R.id.tv_order_button_3).visibility = View.GONE
            }
            // This is the only case that shows button 3, used for confirming shipment, while
            // button 2 is hidden.
            7 -> {
                helper.setText(R.id.tv_status, "买家已付款")
                helper.setText(R.id.tv_order_button_1, "查看详情")
                helper.setText(R.id.tv_order_button_3, "确认发货")
                helper.getView<View>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<View>(R.id.tv_order_button_2).visibility = View.GONE
                helper.getView<View>(R.id.tv_order_button_3).visibility = View.VISIBLE
            }
            8 -> {
                helper.setText(R.id.tv_status, "买家申请退款")
                helper.setText(R.id.tv_order_button_1, "查看详情")
                helper.getView<View>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<View>(R.id.tv_order_button_2).visibility = View.GONE
                helper.getView<View>(R.id.tv_order_button_3).visibility = View.GONE
            }
            9 -> {
                helper.setText(R.id.tv_status, "退款成功")
                helper.setText(R.id.tv_order_button_1, "查看详情")
                helper.getView<View>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<View>(R.id.tv_order_button_2).visibility = View.GONE
                helper.getView<View>(R.id.tv_order_button_3).visibility = View.GONE
            }
        }
    }
}
