/*
 * One seller coupon as Gson reads it. The counts are Ints, while amount, preferentialamount and
 * both times stay strings and are not parsed here.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each SerializedName key must match the server JSON exactly, including releationid. A property
 * can be renamed while its key stays, but changing a key breaks that field. If a key is missing,
 * Gson leaves the field null or 0 despite the non-null Kotlin type.
 */
class SellerCouponsListBean (
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("sendnums")    //发行量
    val sendnums: Int,
    @SerializedName("leadnums")    //参与人数
    val leadnums: Int,
    @SerializedName("usenums")      //已使用张数
    val usenums: Int,
    @SerializedName("amount")    //L:满  E：减
    val amount: String,
    @SerializedName("preferentialamount")
    val preferentialamount: String,
    @SerializedName("starttime")
    val starttime: String,
    @SerializedName("endtime")
    val endtime: String,
    @SerializedName("receivenums")    //剩余张数
    val receivenums: Int,
    @SerializedName("state")    //1：待生效 2：领取中 3：已失效
    val state: Int,
    @SerializedName("usetype")    //优惠券使用范围 1-全店使用  2-指定分类使用 3-指定商品使用
    val usetype: Int,
    @SerializedName("releationid")
    val releationid: String,
    @SerializedName("remark")
    val remark: String,
    @SerializedName("linkremark")
    val linkremark: String
):Serializable
