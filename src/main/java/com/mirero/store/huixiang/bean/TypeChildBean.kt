/*
 * Holds a child category parsed by Gson. isTitle and tag have no SerializedName and, like title,
 * are var, so they can be set after parsing.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TypeChildBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("parent_id")
    val parent_id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("img_url")
    val img_url: String,
    @SerializedName("title")
    var title: String,
    var isTitle: Boolean,
    var tag: String
) : Serializable
