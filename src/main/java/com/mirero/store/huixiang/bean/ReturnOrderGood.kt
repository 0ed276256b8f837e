/*
 * One goods line of a return, with gid, skuid, names and goodsimage as Strings, read from the
 * goods array in ReturnOrderDetailBean.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReturnOrderGood(
    @SerializedName("gid")
    val gid: String,
    @SerializedName("goodsname")
    val goodsname: String,
    @SerializedName("skuid")
    val skuid: String,
    @SerializedName("skuname")
    val skuname: String,
    @SerializedName("goodsimage")
    val goodsimage: String
) : Serializable
