package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**退款原因*/
class ReturnReasonBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("content")
    val content: String
) : Serializable
