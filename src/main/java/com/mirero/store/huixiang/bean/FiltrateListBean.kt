/*
 * One filter group with its child options, read from JSON by Gson.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isHide has no annotation, so Gson reads and writes it under the key isHide.
 */
class FiltrateListBean(
    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("value")
    val value: String,

    @SerializedName("children")
    val children: List<FiltrateChildBean>,

    var isHide: Boolean = false
) : Serializable
