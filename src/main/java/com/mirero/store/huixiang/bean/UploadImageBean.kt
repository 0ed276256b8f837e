/*
 * Describes an uploaded image as returned in JSON: its id, name, suffix, relative_path and full
 * url, each mapped by Gson.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UploadImageBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("suffix")
    val suffix: String,
    @SerializedName("relative_path")
    val relative_path: String,
    @SerializedName("url")
    val url: String
) : Serializable
