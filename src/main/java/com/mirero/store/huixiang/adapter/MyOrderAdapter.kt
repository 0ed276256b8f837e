/*
 * Binds one order record to a list row for a RecyclerView adapter from the BaseQuickAdapter
 * library. The row gets three price texts from the order, one inflated sub-view per goods entry
 * added to a container, and a block of state label, button texts and visibilities chosen by the
 * order's status code. The library calls convert for each shown position, often on a recycled
 * holder, so every view touched here has to be set again on each bind. Button taps are not handled
 * here: four child ids are registered so the library forwards their clicks to the host's
 * child-click listener.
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
 * The row layout id goes to the superclass, which inflates it and creates a BaseViewHolder per
 * row; this class holds no fields of its own.
 */
class MyOrderAdapter : BaseQuickAdapter<OrderListBean, BaseViewHolder>(R.layout.item_my_order) {
    override fun convert(helper: BaseViewHolder, item: OrderListBean) {
        helper.setText(R.id.tv_shop_name, item.storename)
        // Amounts are joined to their prefixes as-is with no number formatting, so an orderamount
        // of "58.00" shows as the prefix followed directly by 58.00.
        helper.setText(R.id.tv_total_price,"总价¥"+item.orderamount)
        helper.setText(R.id.tv_discount_price,"优惠"+item.voucherprice)
        helper.setText(R.id.tv_final_money,"¥"+item.finalamount)
        // Accessed with ?. below, so if the layout lacks this id the goods rows are simply
        // skipped.
        var ll_order_content = helper.getView<LinearLayout>(R.id.ll_order_content)

        // A recycled holder still holds the goods views of the order it showed last; without this
        // clear, rows from earlier binds would pile up under the new order.
        ll_order_content?.removeAllViews()

        // The range is inclusive: a size of 3 gives i = 0, 1, 2. An empty list gives 0..-1, which
        // runs no iterations and leaves the container empty.
        for (i in 0.. item.infos.size-1){
            // Inflated with no parent, so a new sub-view is built for every goods entry on every
            // bind; none are kept between binds.
            var goods_content_view = LayoutInflater.from(mContext).inflate(R.layout.item_order_content_list_view,null)
            GlideImageLoader().displayImage(mContext,item.infos.get(i).goodsimage,
                goods_content_view.findViewById<RoundLittleImageView>(R.id.iv_commodity_img))

            (goods_content_view.findViewById(R.id.tv_commodity_name) as TextView).text = item.infos.get(i).goodsname

            (goods_content_view.findViewById(R.id.tv_spec_name) as TextView).text = item.infos.get(i).skuinfo

            (goods_content_view.findViewById(R.id.tv_commodity_price) as TextView).text = item.infos.get(i).finalprice

            (goods_content_view.findViewById(R.id.tv_select_num) as TextView).text = "x"+item.infos.get(i).goodsnum


            // Rows are appended in list order, so the on-screen order matches the order of infos.
            ll_order_content?.addView(goods_content_view)
        }

        //根据不同情况,显示不同的标签
        when(item.orderstatus){
            // Each branch sets the state label and price label and sets the visibility of all
            // three buttons and both price texts, so a recycled row never keeps the layout of
            // another status. A code with no branch here, such as 6, changes none of these views.
            1 -> {
                helper.setText(R.id.tv_order_state,"等待买家付款")
                helper.setText(R.id.tv_order_button_1,"联系客服")
                helper.setText(R.id.tv_order_button_2,"取消订单")
                helper.setText(R.id.tv_order_button_3,"去付款")

                helper.getView<TextView>(R.id.tv_price_type).text = "实付款"

                helper.getView<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_3).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_total_price).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_discount_price).visibility = View.VISIBLE
            }
            2 ->{
                helper.setText(R.id.tv_order_state,"卖家已发货")
                helper.setText(R.id.tv_order_button_1,"联系客服")
                helper.setText(R.id.tv_order_button_2,"物流信息")
                helper.setText(R.id.tv_order_button_3,"确认收货")

                helper.getView<TextView>(R.id.tv_price_type).text = "实付款"
                helper.getView<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_3).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_total_price).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_discount_price).visibility = View.VISIBLE
            }
            3->{
                helper.setText(R.id.tv_order_state,"交易成功")
                helper.setText(R.id.tv_order_button_1,"售后维护")
                // Button 2 gets no new text for status 3; it is hidden below, so its old text is
                // never seen.
                helper.setText(R.id.tv_order_button_3,"去评价")

                helper.getView<TextView>(R.id.tv_price_type).text = "实付款"
                helper.getView<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_2).visibility = View.GONE
                helper.getView<TextView>(R.id.tv_order_button_3).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_total_price).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_discount_price).visibility = View.VISIBLE
            }
            4->{
                helper.setText(R.id.tv_order_state,"已取消")
                helper.setText(R.id.tv_order_button_1,"联系客服")
                helper.setText(R.id.tv_order_button_2,"删除订单")

                helper.getView<TextView>(R.id.tv_price_type).text = "实付款"
                helper.getView<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                helper.getView<TextView>(R.id.tv_total_price).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_discount_price).visibility = View.VISIBLE
            }
            5->{
                helper.setText(R.id.tv_order_state,"已评价")
                helper.setText(R.id.tv_order_button_1,"售后维护")
                helper.setText(R.id.tv_order_button_2,"删除订单")

                helper.getView<TextView>(R.id.tv_price_type).text = "实付款"
                helper.getView<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                helper.getView<TextView>(R.id.tv_total_price).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_discount_price).visibility = View.VISIBLE
            }
            7->{
                helper.setText(R.id.tv_order_state,"买家已付款")
                helper.setText(R.id.tv_order_button_1,"联系客服")
                // Status 7 shows at most two buttons; the third is hidden below whatever text it
                // still holds.
                helper.setText(R.id.tv_order_button_2,"提醒发货")


                helper.getView<TextView>(R.id.tv_price_type).text = "实付款"
                helper.getView<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                // Button 2 depends on the store id: storeid "0" hides it, while any other value
                // such as "12" shows it.
                helper.getView<TextView>(R.id.tv_order_button_2).visibility = if (item.storeid.equals("0")) View.GONE else View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                helper.getView<TextView>(R.id.tv_total_price).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_discount_price).visibility = View.VISIBLE
            }

            8->{
                helper.setText(R.id.tv_order_state,"申请退款中")
                helper.setText(R.id.tv_order_button_1,"联系客服")

                // Statuses 8 and 9 hide the total and discount texts below, leaving only the final
                // amount beside this price label.
                helper.getView<TextView>(R.id.tv_price_type).text = "申请退款"
                helper.getView<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_2).visibility = View.GONE
                helper.getView<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                helper.getView<TextView>(R.id.tv_total_price).visibility = View.GONE
                helper.getView<TextView>(R.id.tv_discount_price).visibility = View.GONE
            }
            9->{
                helper.setText(R.id.tv_order_state,"已退款退货")
                helper.setText(R.id.tv_order_button_1,"联系客服")
                helper.setText(R.id.tv_order_button_2,"删除订单")

                helper.getView<TextView>(R.id.tv_price_type).text = "退款成功 退款"
                helper.getView<TextView>(R.id.tv_order_button_1).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_2).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_order_button_3).visibility = View.GONE
                helper.getView<TextView>(R.id.tv_total_price).visibility = View.GONE
                helper.getView<TextView>(R.id.tv_discount_price).visibility = View.GONE
            }
        }
        // The same button id carries different texts per status (button 3 is a pay button for
        // status 1 and a review button for status 3), so a click handler has to read the order's
        // status at that position to know which action was meant.
        helper.addOnClickListener(R.id.tv_order_button_1)
        helper.addOnClickListener(R.id.tv_order_button_2)
        helper.addOnClickListener(R.id.tv_order_button_3)
        // tv_shop_modify gets no text or visibility in this method, yet its clicks are still
        // forwarded like the three buttons.
        helper.addOnClickListener(R.id.tv_shop_modify)

    }
}
