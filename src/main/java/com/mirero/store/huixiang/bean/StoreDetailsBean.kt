/*
 * Carries a store's header details parsed by Gson. Only fans is var, so the follower count can be
 * changed in place after parsing.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StoreDetailsBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("logo")
    val logo: String,
    @SerializedName("fans")
    var fans: Int,
    @SerializedName("state")
    val state: Int,
    @SerializedName("storetel")
    val storetel: String,
    @SerializedName("count")
    val count: Int
) : Serializable
