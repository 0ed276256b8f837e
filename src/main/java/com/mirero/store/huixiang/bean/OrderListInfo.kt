/*
 * Describes one goods line inside an OrderListBean, with every field a string, including
 * finalprice and goodsnum, each bound by Gson to the same-named JSON key.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Callers must convert goodsnum and finalprice before counting or summing.
 */
class OrderListInfo(
    @SerializedName(value = "gid")
    val gid:String,
    @SerializedName(value = "goodsname")
    val goodsname:String,
    @SerializedName(value = "gcatid")
    val gcatid:String,
    @SerializedName(value = "skuid")
    val skuid:String,
    @SerializedName(value = "skuinfo")
    val skuinfo:String,
    @SerializedName(value = "finalprice")
    val finalprice:String,
    @SerializedName(value = "goodsnum")
    val goodsnum:String,
    @SerializedName(value = "goodsimage")
    val goodsimage:String,


):Serializable
