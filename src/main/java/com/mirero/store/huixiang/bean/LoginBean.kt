package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**登录信息*/
class LoginBean(@SerializedName("current_user") val current_user: UserBean,
                @SerializedName("token") val token: Token) : Serializable
