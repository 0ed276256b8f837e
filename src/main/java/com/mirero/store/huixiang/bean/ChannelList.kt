/*
 * Gson model of one channel entry holding an id, a display name and an image URL.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ChannelList (
    @SerializedName("id") val id : String,//类型ID
    @SerializedName("name") val name : String,//类型名称
    @SerializedName("img_url") val img_url : String//图片链接地址
):Serializable{
}
