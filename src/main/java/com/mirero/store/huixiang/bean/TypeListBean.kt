/*
 * Holds a top-level category whose children Gson parses from the children array as TypeChildBean
 * objects. isSelect has no key mapping, is var, and defaults to false when built in Kotlin code.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TypeListBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("parent_id")
    val parent_id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("img_url")
    val img_url: String,
    @SerializedName("children")
    val children: List<TypeChildBean>,
    var isSelect: Boolean = false
) : Serializable
