package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**抽奖详情的参数*/
class LotteryDetailBean(
        @SerializedName("gid") val gid: String,
        @SerializedName("goodsname") val goodsname: String,
        @SerializedName("image") val image: String,
        @SerializedName("price") val price: String,
        @SerializedName("partcounts") val partcounts: Int,
        @SerializedName("limitnums") val limitnums: Int,
        @SerializedName("starttime") val starttime: String,
        @SerializedName("endtime") val endtime: String,
        @SerializedName("activityinfo") val activityinfo: String,  //活动规则
        @SerializedName("goodsbody") val goodsbody: String,//商品详情
        @SerializedName("state")  val state:Int
) : Serializable
