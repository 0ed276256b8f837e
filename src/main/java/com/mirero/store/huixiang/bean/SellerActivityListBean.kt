/*
 * One seller activity entry from JSON: id, title, image URL and start and end times. The times
 * stay strings, and state is an Int code.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SellerActivityListBean (
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("state")
    val state: Int,//1未开始，2正在进行，3已结束
    @SerializedName("imageurl")
    val imageurl: String,
    @SerializedName("starttime")
    val starttime: String,
    @SerializedName("endtime")
    val endtime: String
):Serializable
