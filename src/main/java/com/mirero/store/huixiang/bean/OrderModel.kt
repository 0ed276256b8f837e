/*
 * Holds one order as Gson reads it from JSON, each property bound to the key named in its
 * @SerializedName, so the JSON mapping stays the same even if a property is renamed. All fields
 * are read-only vals. The class is Serializable, so the whole object can pass through Java
 * serialization as one unit.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Money arrives in two forms: orderamount, finalamount and canbackmoney are kept as Strings
 * exactly as sent, while ordercoupon and voucherprice are Doubles, so any arithmetic across them
 * needs a conversion first. Status and flag fields stay raw Ints, and seconds is a Long. Gson
 * fills the object without calling this constructor, so a key absent from the JSON leaves its
 * property null despite the non-null type.
 */
class OrderModel(
    @SerializedName("orderid")
    val orderid: String,
    @SerializedName("sid")
    val sid: String,
    @SerializedName("storename")
    val storename: String,
    @SerializedName("orderno")
    val orderno: String,
    @SerializedName("receiver")
    val receiver: String,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("addressinfo")
    val addressinfo: String,
    @SerializedName("goodsnums")
    val goodsnums: Int,
    @SerializedName("orderamount")
    val orderamount: String,
    @SerializedName("finalamount")
    val finalamount: String,
    @SerializedName("orderstatus")
    val orderstatus: Int,
    @SerializedName("ordercoupon")
    val ordercoupon: Double,
    @SerializedName("voucherprice")
    val voucherprice: Double,
    @SerializedName("paystatus")
    val paystatus: Int,
    @SerializedName("paymentname")
    val paymentname: String,
    @SerializedName("createtime")
    val createtime: String,
    @SerializedName("paymenttime")
    val paymenttime: String,
    @SerializedName("shippingtime")
    val shippingtime: String,
    @SerializedName("acceptdate")
    val acceptdate: String,
    @SerializedName("evaluationtime")
    val evaluationtime: String,
    @SerializedName("canceldate")
    val canceldate: String,
    @SerializedName("canbackmoney")
    val canbackmoney: String,
    @SerializedName("linkpeople")
    val linkpeople: String,
    @SerializedName("linkphone")
    val linkphone: String,
    @SerializedName("deliverytime")
    val deliverytime: String,
    @SerializedName("seconds")
    val seconds: Long,
    @SerializedName("ordermessage")
    val ordermessage: String,
    @SerializedName("storetel")
    val storetel: String,
    @SerializedName("iservice")
    val iservice: Int
) : Serializable
