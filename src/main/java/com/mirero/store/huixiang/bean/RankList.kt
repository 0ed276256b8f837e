/*
 * One entry with id, name, cover_url and price, all Strings, so price needs parsing before any
 * arithmetic.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RankList(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("cover_url")
    val cover_url: String,
    @SerializedName("price")
    val price: String
) : Serializable
