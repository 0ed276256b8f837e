/*
 * Holds an access token and its login_time, stored as a Long, as parsed by Gson.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Token(
    @SerializedName("access_token")
    val access_token: String,
    @SerializedName("login_time")
    val login_time: Long
) : Serializable
