/*
 * Wraps a single info string parsed from JSON by Gson.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WebUrlBean(
    @SerializedName("info")
    val info: String
) : Serializable
