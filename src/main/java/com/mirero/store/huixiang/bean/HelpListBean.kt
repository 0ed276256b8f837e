package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**帮助中心列表信息*/
class HelpListBean(@SerializedName("id")val id: String,
                   @SerializedName("name")val name: String,
                   @SerializedName("content")val content: String,
                   @SerializedName("isShow")var isShow: Boolean) : Serializable
