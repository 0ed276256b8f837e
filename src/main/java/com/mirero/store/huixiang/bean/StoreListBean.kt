/*
 * Holds one store entry in a list response. Gson fills goods from the nested array as StoreGoods
 * objects, and nums stays a String.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StoreListBean(
    @SerializedName("sid")
    val sid: String,
    @SerializedName("logo")
    val logo: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("nums")
    val nums: String,
    @SerializedName("goods")
    val goods: List<StoreGoods>
) : Serializable
