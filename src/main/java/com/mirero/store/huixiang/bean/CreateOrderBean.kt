/*
 * Carries an order-creation request that Gson maps to and from JSON, with each store's part held
 * in storeList. The no-argument constructor runs every initializer, so a key missing from the JSON
 * keeps its default; for example, isHXCoupon stays true. The class neither computes nor checks any
 * of the amounts, so code that fills it sets each one.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CreateOrderBean : Serializable {

    //订单类型
    @SerializedName("orderType")
    var orderType: Int = 0

    //	城市ID
    @SerializedName("cityId")
    var cityId: String = ""

    //	收货地址ID
    @SerializedName("addressId")
    var addressId: String = ""

    @SerializedName("platformId")
    var platformId: String = ""

    //	是否使用汇享券
    @SerializedName("isHXCoupon")
    var isHXCoupon: Boolean = true

    //	使用的汇享券数量
    @SerializedName("hxCoupon")
    var hxCoupon: Double = 0.0

    //	订单实际总金额
    @SerializedName("totalPrice")
    var totalPrice: Double = 0.0

    //	实付款
    @SerializedName("paymentPrice")
    var paymentPrice: Double = 0.0

    //	汇享券抵扣金额
    @SerializedName("platformMoney")
    var platformMoney: Double = 0.0

    //商铺列表
    @SerializedName("storeList")
    var storeList: ArrayList<CreateStoreBean> = arrayListOf()

    /**
     * Serializing this bean with Java serialization also writes every element, so PlatformCoupon
     * must be serializable too.
     */
    @SerializedName("platformCoupon")
    var platformCoupon: ArrayList<PlatformCoupon> = arrayListOf()
}
