/*
 * Holds one product specification that Gson fills from JSON, and it is Serializable so it can be
 * passed whole.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isSelected is the only var, so it can be toggled after parsing.
 */
class GoodSpec(@SerializedName("id") val id: String,
               @SerializedName("title") val title: String,
               @SerializedName("name") val name: String,
               @SerializedName("price") val price: Double,
               @SerializedName("stock") val stock: Int,
               var isSelected: Boolean) : Serializable
