/*
 * Holds a payment result parsed by Gson: an Int paystate, with paymoney and paysuccessdate kept as
 * plain Strings.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OrderPayStatusBean(
    @SerializedName("paystate")
    val paystate: Int,
    @SerializedName("paymoney")
    val paymoney: String,
    @SerializedName("paysuccessdate")
    val paysuccessdate: String
) : Serializable
