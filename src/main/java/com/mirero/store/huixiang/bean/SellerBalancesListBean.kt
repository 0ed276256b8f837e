/*
 * One balance record from JSON; amount and time stay strings, so sums or date handling must parse
 * them first.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SellerBalancesListBean (
    @SerializedName("mode")
    val mode: Int,//返回1，待结算 2，立即结算
    @SerializedName("amount")
    val amount: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("time")
    val time: String
):Serializable
