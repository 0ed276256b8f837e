/*
 * Holds one address record filled by Gson from JSON, and it is Serializable so it can be passed
 * between components.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isdefaul keeps the JSON key as spelled and holds a String, not a Boolean; isSelect is the only
 * var, so it can be changed after parsing.
 */
class MyAddressBean(@SerializedName(value ="id")
                    val id : String,
                    @SerializedName(value ="name")
                    val name : String,
                    @SerializedName(value ="mobile")
                    val mobile: String,
                    @SerializedName(value ="address")
                    val address: String,
                    @SerializedName(value ="areaid")
                    val areaid: String,
                    @SerializedName(value ="areaname")
                    val areaname: String,
                    @SerializedName(value ="isdefaul")
                    val isdefaul: String,
                    @SerializedName(value ="addressinfo")
                    val addressinfo: String,
                    @SerializedName(value ="isSelect")
                    var isSelect : Boolean
): Serializable
