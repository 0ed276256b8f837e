/*
 * Holds one returned goods line as Gson reads it from JSON; every value, including finalprice and
 * goodsnum, stays a String, so arithmetic needs parsing first.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ReturnOrderInfo(
    @SerializedName("gid")
    val gid: String,
    @SerializedName("goodsname")
    val goodsname: String,
    @SerializedName("skuid")
    val skuid: String,
    @SerializedName("skuinfo")
    val skuinfo: String,
    @SerializedName("finalprice")
    val finalprice: String,
    @SerializedName("goodsnum")
    val goodsnum: String,
    @SerializedName("goodsimage")
    val goodsimage:String
):Serializable
