/*
 * A label and value pair of strings, read by Gson from the keys of the same names.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SaleTypeBean (
    @SerializedName("label")
    val label: String,
    @SerializedName("value")
    val value: String
):Serializable
