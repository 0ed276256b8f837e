/*
 * Describes one goods entry (id, name and cover image) as parsed by Gson inside StoreListBean's
 * goods list.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StoreGoods(
    @SerializedName("gid")
    val gid: String,
    @SerializedName("goods_name")
    val goods_name: String,
    @SerializedName("goods_cover")
    val goods_cover: String
) : Serializable
