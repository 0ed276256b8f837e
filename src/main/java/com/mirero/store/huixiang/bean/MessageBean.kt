package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**消息通知参数*/
class MessageBean(@SerializedName(value ="state")
                  val state: Int,
                  @SerializedName(value ="state_text")
                  val state_text: String,
                  @SerializedName(value ="title")
                  val title: String,
                  @SerializedName(value ="content")
                  val content: String,
                  @SerializedName(value ="time")
                  val time: String,
                  @SerializedName(value ="sender")
                  val sender: String) : Serializable
