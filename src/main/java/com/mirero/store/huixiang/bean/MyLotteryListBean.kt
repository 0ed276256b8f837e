/*
 * Carries one lottery list entry parsed from JSON by Gson; state, isopen and goodsnums are
 * integers, while price stays a string.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Absent integer keys read as 0 rather than failing.
 */
class MyLotteryListBean(
    @SerializedName(value = "gid")
    val gid:String,
    @SerializedName(value = "image")
    val image:String,
    @SerializedName(value = "state")
    val state:Int,
    @SerializedName(value = "goodsname")
    val goodsname:String,
    @SerializedName(value = "price")
    val price:String,
    @SerializedName(value = "isopen")
    val isopen:Int,
    @SerializedName(value = "goodsnums")
    val  goodsnums:Int
):Serializable
