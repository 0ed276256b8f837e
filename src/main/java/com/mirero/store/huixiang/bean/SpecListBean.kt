/*
 * One goods spec row from JSON. Both prices and stock stay strings, so any comparison or total
 * needs parsing first.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SpecListBean (
    @SerializedName("id")
    val id: String,
    @SerializedName("good_id")
    val good_id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("market_price")
    val market_price: String,
    @SerializedName("store_price")
    val store_price: String,
    @SerializedName("stock")
    val stock: String
):Serializable
