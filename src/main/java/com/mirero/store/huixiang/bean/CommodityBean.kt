/*
 * Holds a commodity row parsed from JSON; price, sales_volume, stock and update_time are kept as
 * strings, so any arithmetic on them needs parsing first.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isShow, isEdit and isSelect are the only mutable fields, so they can be flipped in place on an
 * existing instance.
 */
class CommodityBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("cover_url")
    val cover_url: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("sales_volume")
    val sales_volume: String,
    @SerializedName("stock")
    val stock: String,
    @SerializedName("update_time")
    val update_time: String,
    @SerializedName("prefecturediscounttext")
    val prefecturediscounttext: String,
    @SerializedName("isShow")
    var isShow: Boolean,
    @SerializedName("isEdit")
    var isEdit: Boolean,
    @SerializedName("isSelect")
    var isSelect: Boolean
) : Serializable
