/*
 * Holds one staff member as Gson reads it from JSON; all four fields are read-only strings keyed
 * by their snake_case JSON names.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EmployeeBean(
    //	职员标识
    @SerializedName("id")
    val id: String,

    //avatar_url    职员头像
    @SerializedName("avatar_url")
    val avatar_url: String,

    //	nick_name   职员姓名
    @SerializedName("nick_name")
    val nick_name: String,

    //account    职员账号
    @SerializedName("account")
    val account: String,
) : Serializable
