package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**首页城市*/
class HomeCity(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
) : Serializable
