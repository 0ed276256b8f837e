/*
 * Holds user account fields parsed by Gson, from unique_key and username to nickname, avatar and
 * card. All of them are read-only Strings.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserBean(
    @SerializedName("unique_key")
    val unique_key: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("nickname")
    val nickname: String,
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("card")
    val card: String
) : Serializable
