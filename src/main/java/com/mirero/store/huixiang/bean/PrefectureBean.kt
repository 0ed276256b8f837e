package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**专区*/
class PrefectureBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
) : Serializable
