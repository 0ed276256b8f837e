/*
 * Seller account balances parsed by Gson; the amounts are Doubles, except freezemoney, which
 * arrives as a String and must be parsed before any sum.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SellerAccountBean (
    @SerializedName("totalmoney")
    val totalmoney: Double,
    @SerializedName("canusemoney")
    val canusemoney: Double,//可用余额
    @SerializedName("freezemoney")
    val freezemoney: String,//结算中
    @SerializedName("limitmoney")
    val limitmoney: Double,//可取现金额
    @SerializedName("rate")
    val rate: Double
):Serializable
