/*
 * One store's group in the cart with its goods; isSelected has no SerializedName, so Gson maps it
 * by its field name.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ShopCartBean(
    @SerializedName("sid")
    val sid: String,
    @SerializedName("storename")
    val storename: String,
    @SerializedName("goods")
    val goods: ArrayList<ShopCartGoodBean>,
    var isSelected: Boolean
):Serializable
