/*
 * Top-level return detail: Gson parses the returnorder object into ReturnOrderDetailInfo and the
 * goods array into ReturnOrderGood items.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReturnOrderDetailBean(
    @SerializedName("returnorder")
    val returnorder: ReturnOrderDetailInfo,
    @SerializedName("goods")
    val goods: List<ReturnOrderGood>
) : Serializable
