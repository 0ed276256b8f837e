/*
 * Describes a coupon parsed by Gson, with both money values as Doubles and st and et as Strings.
 * Only isChecked and isSelected are vars, so they are the only fields that can change after
 * parsing.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PlatformCoupon(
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
