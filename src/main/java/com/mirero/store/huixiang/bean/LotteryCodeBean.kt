/*
 * Holds one code number and its add time, both strings, parsed from JSON by Gson.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LotteryCodeBean(@SerializedName("codenumber") val codenumber: String,
                      @SerializedName("addtime") val addtime: String) : Serializable
