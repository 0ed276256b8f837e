/*
 * Describes one goods line of an order parsed by Gson, holding goods and SKU identity, price,
 * image, quantity, refund status, and coupon and refundable amounts.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * iservice is the only var, so it can be changed after parsing; goodsnum and refundstatus read as
 * 0 when absent, and the money fields stay strings.
 */
class OrderInfo(
    @SerializedName(value = "gid")
    val gid:String,
    @SerializedName(value = "goodsname")
    val goodsname:String,
    @SerializedName(value = "skuid")
    val skuid:String,
    @SerializedName(value = "skuinfo")
    val skuinfo:String,
    @SerializedName(value = "goodsprice")
    val goodsprice:String,
    @SerializedName(value = "goodsimage")
    val goodsimage:String,
    @SerializedName(value = "goodsnum")
    val goodsnum:Int,
    @SerializedName(value = "refundstatus")
    val refundstatus:Int,
    @SerializedName(value = "totalcoupon")
    val totalcoupon:String,
    @SerializedName(value = "canbackmoney")
    val canbackmoney:String,
    @SerializedName(value = "iservice")
    var iservice : Int

):Serializable
