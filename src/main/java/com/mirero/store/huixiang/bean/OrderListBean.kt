/*
 * Describes one order in a list as parsed by Gson: order and store identity, buyer, amounts,
 * status, coupon and voucher values, store phone, and its goods lines as OrderListInfo elements.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * goodsnums is a string here, unlike the integer counts in OrderInfo and MyLotteryListBean; only
 * orderstatus is numeric, and an absent infos key leaves the list null.
 */
class OrderListBean(
    @SerializedName(value = "orderid")
    val orderid:String,
    @SerializedName(value = "orderno")
    val orderno:String,
    @SerializedName(value = "storeid")
    val storeid:String,
    @SerializedName(value = "storename")
    val storename:String,
    @SerializedName(value = "buyerid")
    val buyerid:String,
    @SerializedName(value = "goodsnums")
    val goodsnums:String,
    @SerializedName(value = "orderamount")
    val orderamount:String,
    @SerializedName(value = "finalamount")
    val finalamount:String,
    @SerializedName(value = "orderstatus")
    val orderstatus:Int,
    @SerializedName(value = "ordercoupon")
    val ordercoupon:String,
    @SerializedName(value = "voucherprice")
    val voucherprice:String,
    @SerializedName(value = "storetel")
    val storetel:String,
    @SerializedName(value = "infos")
    val infos:List<OrderListInfo>
):Serializable
