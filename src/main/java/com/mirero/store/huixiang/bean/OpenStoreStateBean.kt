/*
 * Wraps a state code, a message and a description around a nested StoreDataBean, all read by Gson
 * from the matching JSON keys.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization of this object also requires StoreDataBean to be Serializable.
 */
class OpenStoreStateBean(
    @SerializedName(value = "state")
    val state: Int,
    @SerializedName(value = "message")
    val message: String,
    @SerializedName(value = "description")
    val description: String,
    @SerializedName(value = "model")
    val model: StoreDataBean
):Serializable
