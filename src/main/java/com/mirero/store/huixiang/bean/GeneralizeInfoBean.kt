/*
 * Holds a user's promotion summary: balance as a Double, the referrer in ReferrerBean and the
 * counts in ExtData, all nested objects that Gson builds from the JSON.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GeneralizeInfoBean(
    //	balance    汇享金
    @SerializedName("balance")
    val balance: Double,

    //referrer    用户推荐人
    @SerializedName("referrer")
    val referrer: ReferrerBean,

    //ext_data    扩展参数
    @SerializedName("ext_data")
    val ext_data: ExtData,
) : Serializable
