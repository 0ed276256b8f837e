/*
 * Holds a coupon parsed from JSON, with preferentialmoney and limitmoney as Double and st and et
 * as raw strings.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isChecked and isSelected are var and kept as two separate flags.
 */
class CouponList(
    @SerializedName("id")
    val id: String,
    @SerializedName("preferentialmoney")
    val preferentialmoney: Double,
    @SerializedName("limitmoney")
    val limitmoney: Double,
    @SerializedName("st")
    val st: String,
    @SerializedName("et")
    val et: String,
    @SerializedName("isChecked")
    var isChecked: Boolean,
    @SerializedName("isSelected")
    var isSelected: Boolean
) : Serializable
