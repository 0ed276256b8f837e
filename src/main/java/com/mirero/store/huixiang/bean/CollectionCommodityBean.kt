/*
 * Gson model of a favorited product, with two mutable flags beside the server fields.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isEdit and isSelected have no SerializedName, so Gson fills them only from keys with those exact
 * names; otherwise they parse as false.
 */
class CollectionCommodityBean (
    @SerializedName("id") val id : String,
    @SerializedName("name") val name : String,
    @SerializedName("subtitle") val subtitle : String,
    @SerializedName("cover") val cover : String,
    @SerializedName("spec_name") val spec_name : String,//规格名称
    @SerializedName("market_price") val market_price : String,//售价
    @SerializedName("store_price") val store_price : String,//售价
    var isEdit :Boolean,
    var isSelected :Boolean
): Serializable{
}
