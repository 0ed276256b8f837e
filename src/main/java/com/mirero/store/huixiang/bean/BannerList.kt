/*
 * Gson model of one banner entry; all fields are read-only, and Serializable lets it be put in an
 * Intent or Bundle.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BannerList (
    @SerializedName("id") val id : String,//类型ID
    @SerializedName("type") val type : Int,//当banner为商品时候才传, 0团购 1普通商品,2拼团
    @SerializedName("ad_url") val ad_url : String,//路径
    @SerializedName("img_url") val img_url : String//图片
):Serializable{
}
