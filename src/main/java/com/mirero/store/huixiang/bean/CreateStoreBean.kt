/*
 * Describes one store's share of an order, nested in CreateOrderBean.storeList, with the goods and
 * coupons chosen for that store. Amounts and counts are stored as given: nothing here adds up
 * commodityList into totalPrice or totalCount.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CreateStoreBean : Serializable {

    //	店铺子订单总金额
    @SerializedName("totalPrice")
    var totalPrice: Double = 0.0

    //抵扣券折扣
    @SerializedName("discount")
    var discount: Double = 0.0

    //购买的商品总数
    @SerializedName("totalCount")
    var totalCount: Int = 0

    //	店铺ID
    @SerializedName("storeId")
    var storeId: String = ""

    //	店铺名称
    @SerializedName("storeName")
    var storeName: String = ""

    //	选择的店铺优惠券ID
    @SerializedName("couponId")
    var couponId: String = ""

    //	买家备注留言
    @SerializedName("buyMessage")
    var buyMessage: String = ""

    //选中的商品
    @SerializedName("commodityList")
    var commodityList: ArrayList<CreateGoodBean> = arrayListOf()

    /**
     * Starts as an empty list, not null, when the JSON leaves this key out.
     */
    @SerializedName("couponList")
    var couponList: ArrayList<CouponList> = arrayListOf()
}
