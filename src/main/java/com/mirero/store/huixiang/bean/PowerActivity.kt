/*
 * Holds id, title and img_url, plus goods, which Gson fills from the nested JSON array as GoodList
 * items.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PowerActivity(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("img_url")
    val img_url: String,
    @SerializedName("goods")
    val goods: List<GoodList>
) : Serializable
