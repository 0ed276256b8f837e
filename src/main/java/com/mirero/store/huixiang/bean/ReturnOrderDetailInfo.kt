/*
 * Carries the details of one return request as Gson parses it, nested as the returnorder object in
 * ReturnOrderDetailBean. Amounts and times arrive as Strings, states and types as raw Ints, and
 * seconds as a Long. imagelists is parsed from a JSON array of strings.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * gid and skuid have the same names as fields in ReturnOrderGood. A missing key leaves its
 * property null at runtime, because Gson fills the object without calling this constructor.
 */
class ReturnOrderDetailInfo(
    @SerializedName("seconds")
    val seconds: Long,
    @SerializedName("orderid")
    val orderid: String,
    @SerializedName("isall")
    val isall: Int,
    @SerializedName("gid")
    val gid: String,
    @SerializedName("skuid")
    val skuid: String,
    @SerializedName("returnordertype")
    val returnordertype: Int,
    @SerializedName("amountapplication")
    val amountapplication: String,
    @SerializedName("returnstate")
    val returnstate: Int,
    @SerializedName("returnordersubstate")
    val returnordersubstate: Int,
    @SerializedName("reasons")
    val reasons: String,
    @SerializedName("returnno")
    val returnno: String,
    @SerializedName("addtime")
    val addtime: String,
    @SerializedName("buyermessage")
    val buyermessage: String,
    @SerializedName("returnmessage")
    val returnmessage: String,
    @SerializedName("paymentname")
    val paymentname: String,
    @SerializedName("selleragreedtime")
    val selleragreedtime: String,
    @SerializedName("imagelists")
    val imagelists: List<String>,
    @SerializedName("orderno")
    val orderno: String,
    @SerializedName("createtime")
    val createtime: String,
    @SerializedName("paymenttime")
    val paymenttime: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("usertel")
    val usertel: String,
    @SerializedName("storetel")
    val storetel: String
) : Serializable
