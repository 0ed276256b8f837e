/*
 * Holds one user's record for a coupon, with account, avatar and name as strings and usestate as
 * an integer code read from the JSON key usestate.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CouponLeadingBean(
        @SerializedName(value = "useracct")
        val useracct: String,
        @SerializedName(value = "userhead")
        val userhead: String,
        @SerializedName(value = "username")
        val username: String,
        @SerializedName(value = "usestate")
        val usestate: Int
) : Serializable
