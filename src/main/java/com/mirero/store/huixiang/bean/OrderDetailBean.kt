/*
 * Pairs an OrderModel with its list of OrderInfo lines, as read by Gson from the model and
 * orderinfo keys.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class OrderDetailBean(
    @SerializedName(value = "model")
    val model:OrderModel,
    @SerializedName(value = "orderinfo")
    val orderinfo:List<OrderInfo>
):Serializable
