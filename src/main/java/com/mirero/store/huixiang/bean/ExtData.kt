/*
 * Holds the promotion counts nested under ext_data in GeneralizeInfoBean; all three are strings,
 * so any arithmetic needs parsing first.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ExtData(
    //	total    总共推广
    @SerializedName("total")
    val total: String,

    //	member    推广会员
    @SerializedName("member")
    val member: String,

    //	store    推广商家
    @SerializedName("store")
    val store: String,
) : Serializable
