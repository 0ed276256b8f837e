/*
 * Wraps a StoreDetailsBean with its banner list and a collect flag. iscollect is var, so it can be
 * toggled after parsing.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StoreInfoBean(
    @SerializedName("store")
    val store: StoreDetailsBean,
    @SerializedName("bannerlist")
    val bannerlist: List<StoreBannerBean>,
    @SerializedName("iscollect")
    var iscollect: Int
) : Serializable
