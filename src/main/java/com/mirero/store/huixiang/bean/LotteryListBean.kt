package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**抽奖列表的参数*/
class LotteryListBean(
        @SerializedName("gid") val gid: String,
        @SerializedName("image") val image: String,//图片
        @SerializedName("partstate") val partstate: Int,//标志
        @SerializedName("goodsname") val goodsname: String,//商品名称
        @SerializedName("price") val price: String,//商品价格
        @SerializedName("goodsnums") val goodsnums: Int//几人参加
) : Serializable
