/*
 * Holds a coupon list entry whose amounts and dates are strings, so they can only be compared or
 * computed after parsing, while collected is an integer taken as-is from the JSON key collected.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CouponsListBean(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("coupon_amount")
        val coupon_amount: String,
        @SerializedName("meet_amount")
        val meet_amount: String,
        @SerializedName("begin_date")
        val begin_date: String,
        @SerializedName("end_date")
        val end_date: String,
        @SerializedName("collected")
        val collected: Int,
        @SerializedName("type_text")
        val type_text: String
) : Serializable
