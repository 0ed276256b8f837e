/*
 * Groups OrdinaryBean entries under one key string, and Gson parses the list array into nested
 * OrdinaryBean objects.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OrdinaryList(
    @SerializedName("key")
    val key: String,
    @SerializedName("list")
    val list: List<OrdinaryBean>
) : Serializable
