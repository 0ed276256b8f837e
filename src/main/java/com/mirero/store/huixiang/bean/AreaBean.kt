/*
 * Gson model of a named, titled section whose list field holds AreaList entries.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AreaBean (
    @SerializedName("name") val name : String,//类型ID
    @SerializedName("title") val title : String,//类型名称
    @SerializedName("list")  val list:List<AreaList>//列表
):Serializable{
}
