/*
 * Holds one promoted user's avatar, name and identity; identity and identity_text are read as
 * separate fields, so this class does not derive one from the other.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GeneralizeListBean(
    //	avatar    头像
    @SerializedName("avatar")
    val avatar: String,

    //nick_name    名称
    @SerializedName("nick_name")
    val nick_name: String,

    //identity    身份
    @SerializedName("identity")
    val identity: String,

    //identity_text    身份名称
    @SerializedName("identity_text")
    val identity_text: String,
) : Serializable
