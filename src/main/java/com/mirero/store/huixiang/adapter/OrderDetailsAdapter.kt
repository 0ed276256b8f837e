/*
 * Binds each OrderInfo to a goods row on an order detail screen and, for members, shows or hides a
 * per-item refund bar. Whether the bar shows depends on the list size and on the type and store id
 * that setNewTypeList stores. Taps on the bar text go to the adapter's item-child click listener.
 */
package com.mirero.store.huixiang.adapter

import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.OrderInfo
import com.mirero.store.huixiang.utils.GlideImageLoader

class OrderDetailsAdapter(private var isMember: Boolean) : BaseQuickAdapter<OrderInfo, BaseViewHolder>(R.layout.item_order_details_list_view) {
    /**
     * Only types 2 and 7 can show the bar; rows use 7 until setNewTypeList sets another type.
     */
    private var type: Int = 7
    /**
     * A store id of "0" keeps every bar hidden.
     */
    private var storeId: String = "0"
    override fun convert(helper: BaseViewHolder, item: OrderInfo) {
        GlideImageLoader().displayImage(mContext, item.goodsimage, helper.getView(R.id.iv_commodity_img))
        helper.setText(R.id.tv_commodity_name, item.goodsname)
        helper.setText(R.id.tv_commodity_spec, item.skuinfo)
        helper.setText(R.id.tv_commodity_price, item.goodsprice)
        helper.setText(R.id.tv_commodity_num, "x${item.goodsnum}")
        if (isMember) {
            when (type) {
                2->{
                    if (data.size>1&&!(item.canbackmoney.toDouble()<=0)&&item.iservice!=1&&storeId!="0"){
                        val view: LinearLayout = helper.getView(R.id.ll_order_bottom)
                        view.visibility = View.VISIBLE
                        // refundstatus 0 to 4 selects the bar text; any other value leaves the
                        // text unchanged.
                        when (item.refundstatus) {
                            4 -> helper.setText(R.id.tv_order_bottom, "已取消")
                            3 -> helper.setText(R.id.tv_order_bottom, "已拒绝")
                            2 -> helper.setText(R.id.tv_order_bottom, "已退款")
                            1 -> helper.setText(R.id.tv_order_bottom, "申请中")
                            0 -> helper.setText(R.id.tv_order_bottom, "申请售后")
                        }
                    } else {
                        val view: LinearLayout = helper.getView(R.id.ll_order_bottom)
                        view.visibility = View.GONE
                    }
                }
                // Same test as type 2, but with refund-worded texts.
                7->{
                    if (data.size>1&&!(item.canbackmoney.toDouble()<=0)&&item.iservice!=1&&storeId!="0"){
                        val view: LinearLayout = helper.getView(R.id.ll_order_bottom)
                        view.visibility = View.VISIBLE
                        when (item.refundstatus) {
                            4 -> helper.setText(R.id.tv_order_bottom, "退款已取消")
                            3 -> helper.setText(R.id.tv_order_bottom, "退款已拒绝")
                            2 -> helper.setText(R.id.tv_order_bottom, "已退款")
                            1 -> helper.setText(R.id.tv_order_bottom, "退款申请中")
                            0 -> helper.setText(R.id.tv_order_bottom, "退款")
                        }
                    } else {
                        val view: LinearLayout = helper.getView(R.id.ll_order_bottom)
                        view.visibility = View.GONE
                    }
                }
                else->{
                    val view: LinearLayout = helper.getView(R.id.ll_order_bottom)
                    view.visibility = View.GONE
                }
            }
        }
        helper.addOnClickListener(R.id.tv_order_bottom)
    }

    /**
     * Type and storeId are stored before setNewData, so the rebind that setNewData triggers
     * already reads the new values.
     */
    fun setNewTypeList(type: Int, data: List<OrderInfo>, storeId: String) {
        this.storeId = storeId
        this.type = type
        setNewData(data)
    }

}
