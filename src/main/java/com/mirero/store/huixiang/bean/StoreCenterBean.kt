/*
 * Store centre summary that Gson fills: name and logo strings, plus Int counts and a state code,
 * each read under its own key.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StoreCenterBean(
    @SerializedName("name")
    val name: String,
    @SerializedName("logo")
    val logo: String,
    @SerializedName("fans")
    val fans: Int,//粉丝
    @SerializedName("state")
    val state: Int,//状态
    @SerializedName("paided")
    val paided: Int,//待付款
    @SerializedName("traded")
    val traded: Int,//待收货
    @SerializedName("refunded")
    val refunded: Int//退款中
):Serializable
