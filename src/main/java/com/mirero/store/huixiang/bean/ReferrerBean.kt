/*
 * Holds a user_name and an avatar string, each read by Gson from the key of the same name.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReferrerBean(
    @SerializedName("user_name")
    val user_name: String,
    @SerializedName("avatar")
    val avatar: String
) : Serializable
