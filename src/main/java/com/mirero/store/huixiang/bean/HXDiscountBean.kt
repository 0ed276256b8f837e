/*
 * Holds one discount entry with mode, amount, title and time, all kept as strings as Gson reads
 * them from JSON.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class HXDiscountBean(@SerializedName("mode")  val mode: String,
                     @SerializedName("amount") val amount: String,
                     @SerializedName("title") val title: String,
                     @SerializedName("time") val time: String
) : Serializable
