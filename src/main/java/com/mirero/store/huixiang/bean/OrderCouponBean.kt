/*
 * Groups a numeric coupon value with two lists, platform_coupon and store_coupon, parsed by Gson
 * into PlatformCoupon and StoreCoupon elements.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializing this object requires both element types to be Serializable as well.
 */
class OrderCouponBean(
    @SerializedName("coupon")
    val coupon:Double,
    @SerializedName("platform_coupon")
    val platform_coupon:List<PlatformCoupon>,
    @SerializedName("store_coupon")
    val store_coupon:List<StoreCoupon>
):Serializable
