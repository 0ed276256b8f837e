/*
 * Gson model of one entry in an AreaBean list; price is a String, so it must be parsed before any
 * arithmetic.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AreaList(
    @SerializedName("id") val id : String,//商品id
    @SerializedName("name") val name : String,//商品名称
    @SerializedName("cover_url") val cover_url : String,//封面地址
    @SerializedName("price") val price : String,//金额
    @SerializedName("title") val title : String//描述
):Serializable{
}
