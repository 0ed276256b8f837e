/*
 * Holds the details of one item under FreeDetailBean.ret, as read by Gson.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The class has no no-argument constructor, so Gson builds it without calling one. A key missing
 * from the JSON leaves an Int field at 0 and a String field null, even though its type is
 * non-null. The times and the price stay strings.
 */
class FreeDetailInfo(
    @SerializedName("gid")
    val gid: String,

    @SerializedName("goodsname")
    val goodsname: String,

    @SerializedName("image")
    val image: String,

    @SerializedName("price")
    val price: String,

    @SerializedName("partcounts")
    val partcounts: Int,

    @SerializedName("goodsnums")
    val goodsnums: Int,

    @SerializedName("starttime")
    val starttime: String,

    @SerializedName("endtime")
    val endtime: String,

    @SerializedName("activityinfo")
    val activityinfo: String,

    @SerializedName("goodsbody")
    val goodsbody: String,

    @SerializedName("state")
    val state: Int,

    @SerializedName("isreceive")
    val isreceive: Int,

    @SerializedName("limitnums")
    val limitnums: Int,
) : Serializable
