package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**热门城市*/
class HotList(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
) : Serializable
