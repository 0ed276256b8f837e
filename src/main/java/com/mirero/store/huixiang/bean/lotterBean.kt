/*
 * Holds an item with id, title and img_url, parsed by Gson and Serializable so it can be written
 * with Java serialization.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class lotterBean(
    @SerializedName("id")
    val id:String,
    @SerializedName("title")
    val title: String,
    @SerializedName("img_url")
    val img_url: String
):Serializable
