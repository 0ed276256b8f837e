/*
 * Pairs the item details in ret with the help entries in list, as one Gson response.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FreeDetailBean(
    @SerializedName("ret")
    val ret: FreeDetailInfo,

    @SerializedName("list")
    val list: List<FreeHelpList>,
) : Serializable
