/*
 * Describes a store record that Gson maps from JSON, and it is Serializable so it can be passed
 * between components.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * state is read as an Int, while every other field stays a String.
 */
class GoodStore(@SerializedName("id") val id: String,
                @SerializedName("name") val name: String,
                @SerializedName("logo") val logo: String,
                @SerializedName("fans") val fans: String,
                @SerializedName("state") val state: Int,
                @SerializedName("storetel") val storetel: String) : Serializable
