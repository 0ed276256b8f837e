/*
 * Holds an update check result parsed by Gson. isupgrade and ismust are Int flags rather than
 * Booleans, alongside a download URL and tip text.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UpdateInfoBean(
    @SerializedName("isupgrade")
    val isupgrade: Int,
    @SerializedName("ismust")
    val ismust: Int,
    @SerializedName("loadurl")
    val loadurl: String,
    @SerializedName("tip")
    val tip: String
) : Serializable
