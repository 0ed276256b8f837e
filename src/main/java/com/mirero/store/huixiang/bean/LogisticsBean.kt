package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**物流信息*/
class LogisticsBean(@SerializedName("name") val name: String,
                    @SerializedName("tel") val tel: String,
                    @SerializedName("time") val time: String) : Serializable
