/*
 * Holds withdrawal settings parsed by Gson: datum as an Int and charge as a Double.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WithdrawInfoBean(
    @SerializedName("datum")
    val datum: Int,
    @SerializedName("charge")
    val charge: Double
) : Serializable
