/*
 * One cart line from JSON. goodsnum and isSelected are its only mutable fields and can be changed
 * in place after parsing.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * goodsshow, goodsaudit and deleted are Int codes taken as sent. price is a Double, while
 * isSelected has no key and is read only under its own name.
 */
class ShopCartGoodBean (
    @SerializedName("scid")
    val scid: String,
    @SerializedName("gid")
    val gid: String,
    @SerializedName("goodsname")
    val goodsname: String,
    @SerializedName("goodsshow")
    val goodsshow: Int,
    @SerializedName("goodsaudit")
    val goodsaudit: Int,
    @SerializedName("deleted")
    val deleted: Int,
    @SerializedName("skuid")
    val skuid: String,
    @SerializedName("skuname")
    val skuname: String,
    @SerializedName("price")
    val price: Double,
    @SerializedName("image")
    val image: String,
    @SerializedName("goodsnum")
    var goodsnum: Int,
    var isSelected: Boolean
):Serializable
