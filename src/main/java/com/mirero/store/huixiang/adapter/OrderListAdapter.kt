/*
 * Binds one store row of the order confirmation list from a CreateStoreBean. Each bind rebuilds
 * the goods rows and writes the coupon and subtotal texts. It also reconnects the message field so
 * that typing writes into that same bean. Rows are reused for other stores, so the watcher from
 * the previous bind is kept in the field's tag and removed first.
 */
package com.mirero.store.huixiang.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mirero.store.huixiang.R
import com.mirero.store.huixiang.bean.CreateStoreBean
import com.mirero.store.huixiang.utils.GlideImageLoader

/**
 * 确认订单的店铺行：商品、店铺优惠券、买家留言（写回 buyMessage）和小计
 */
class OrderListAdapter : BaseQuickAdapter<CreateStoreBean, BaseViewHolder>(R.layout.item_order_store_view) {

    override fun convert(helper: BaseViewHolder, item: CreateStoreBean) {
        helper.setText(R.id.tv_store_name, item.storeName)
        val llGoods = helper.getView<LinearLayout>(R.id.ll_goods_list)
        // A reused row still holds the previous store's goods views, so they are cleared before
        // inflating.
        llGoods.removeAllViews()
        for (good in item.commodityList) {
            val v = LayoutInflater.from(mContext).inflate(R.layout.item_order_content_list_view, llGoods, false)
            GlideImageLoader().displayImage(mContext, good.commodityImg, v.findViewById(R.id.iv_commodity_img))
            v.findViewById<TextView>(R.id.tv_commodity_name).text = good.commodityName
            v.findViewById<TextView>(R.id.tv_spec_name).text = good.specName
            // Prices show two decimals, so 12.5 becomes "¥12.50".
            v.findViewById<TextView>(R.id.tv_commodity_price).text = String.format("¥%.2f", good.specPrice)
            v.findViewById<TextView>(R.id.tv_select_num).text = "x${good.selectNum}"
            llGoods.addView(v)
        }
        // A discount of zero or less leaves the coupon text blank.
        helper.setText(R.id.tv_store_coupon, if (item.discount > 0) String.format("-¥%.2f", item.discount) else "")
        // The subtotal is totalPrice minus discount, so 100.0 and 10.0 show "¥90.00".
        helper.setText(R.id.tv_store_total, String.format("共%d件商品  小计：¥%.2f", item.totalCount, item.totalPrice - item.discount))
        // A tap on the coupon area goes to the adapter's child-click listener, which the host
        // sets.
        helper.addOnClickListener(R.id.ll_store_coupon)

        // 复用的行先去掉上一个店铺的监听，再写入本店铺的留言
        val etMessage = helper.getView<EditText>(R.id.et_buy_message)
        (etMessage.tag as? TextWatcher)?.let { etMessage.removeTextChangedListener(it) }
        // The text is set before the new watcher is added, so filling the field does not write
        // back into the item.
        etMessage.setText(item.buyMessage)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                item.buyMessage = s.toString()
            }
        }
        etMessage.addTextChangedListener(watcher)
        // The tag is what the next bind reads to remove this watcher.
        etMessage.tag = watcher
    }
}
