/*
 * One store banner from JSON: image URL, an Int type code, a goods id and a link URL.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StoreBannerBean(
    @SerializedName("imgurl")
    val imgurl: String,
    @SerializedName("type")
    val type: Int,
    @SerializedName("goodsid")
    val goodsid: String,
    @SerializedName("hrefurl")
    val hrefurl: String
):Serializable
