/*
 * Holds one item pairing a name and image with a goods name, filled by Gson from JSON.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LopperNewsBean(@SerializedName("name") val name: String,
                     @SerializedName("image") val image: String,
                     @SerializedName("goodsname") val goodsname: String) : Serializable
