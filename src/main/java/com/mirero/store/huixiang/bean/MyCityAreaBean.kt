package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**城市下的区县*/
class MyCityAreaBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
) : Serializable
