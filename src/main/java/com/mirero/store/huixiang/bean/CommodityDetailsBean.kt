/*
 * Groups a commodity's details into four nested parts (info, spec list, comment and store), each
 * read from the JSON key of the same name.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CommodityDetailsBean(
        @SerializedName("good")
        val good: GoodInfo,
        @SerializedName("specs")
        val specs: List<GoodSpec>,
        @SerializedName("comment")
        val comment: GoodComment,
        @SerializedName("store")
        val store: GoodStore
) : Serializable
