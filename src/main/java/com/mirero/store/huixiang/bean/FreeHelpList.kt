/*
 * One help entry under FreeDetailBean.list, with a name, an image and an add time, all kept as
 * strings.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FreeHelpList(
    @SerializedName("name")
    val name: String,

    @SerializedName("image")
    val image: String,

    @SerializedName("addtime")
    val addtime: String,
) : Serializable
