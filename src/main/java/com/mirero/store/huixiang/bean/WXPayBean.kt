package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**微信支付参数*/
class WXPayBean(
    @SerializedName("app_id")
    val app_id: String,
    @SerializedName("partner_id")
    val partner_id: String,
    @SerializedName("prepay_id")
    val prepay_id: String,
    @SerializedName("package_value")
    val package_value: String,
    @SerializedName("nonce_str")
    val nonce_str: String,
    @SerializedName("time_stamp")
    val time_stamp: String,
    @SerializedName("sign")
    val sign: String
) : Serializable
