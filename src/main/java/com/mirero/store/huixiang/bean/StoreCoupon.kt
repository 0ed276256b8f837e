/*
 * Pairs a store id with its coupon list, read from the sid and couponlist keys.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StoreCoupon(
    @SerializedName("sid")
    val sid: String,
    @SerializedName("couponlist")
    val couponlist:List<CouponList>
):Serializable
