/*
 * Gson model of a managed banner record. Only goodsid is a var, so only it can be reassigned after
 * parsing; sort arrives as a String.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BannerManageBean(
    @SerializedName("id") val id:String,
    @SerializedName("imgurl") val imgurl:String,
    @SerializedName("type") val type:Int,
    @SerializedName("goodsid") var goodsid:String,
    @SerializedName("hrefurl") val hrefurl:String,
    @SerializedName("linkremark") val linkremark:String,
    @SerializedName("sort") val sort:String
):Serializable {
}
