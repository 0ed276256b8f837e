package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**商品列表*/
class GoodList(@SerializedName("id") val id: String,
               @SerializedName("title") val title: String,
               @SerializedName("name") val name: String,
               @SerializedName("cover_url") val cover_url: String,
               @SerializedName("price") val price: String) : Serializable
