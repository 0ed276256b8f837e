/*
 * Carries one discount record parsed from JSON by Gson, with amounts and dates kept as strings and
 * use_type as the only integer field; every property maps to the JSON key of the same name.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * coupon_amount and meet_amount must be parsed before any arithmetic; a missing key leaves its
 * String null and use_type at 0, since Gson bypasses this constructor.
 */
class MyDiscountListBean(
    @SerializedName(value = "id")
    val id:String,
    @SerializedName(value = "state")
    val state:String,
    @SerializedName(value = "state_text")
    val state_text:String,
    @SerializedName(value = "store_id")
    val store_id:String,
    @SerializedName(value = "store_name")
    val store_name:String,
    @SerializedName(value = "name")
    val name:String,
    @SerializedName(value = "coupon_amount")
    val coupon_amount:String,
    @SerializedName(value = "meet_amount")
    val meet_amount:String,
    @SerializedName(value = "begin_date")
    val begin_date:String,
    @SerializedName(value = "end_date")
    val end_date:String,
    @SerializedName(value = "use_type")
    val use_type:Int,
    @SerializedName(value = "use_type_text")
    val use_type_text:String,
    @SerializedName(value = "relation_id")
    val relation_id:String,
    @SerializedName(value = "remark")
    val remark:String
):Serializable
