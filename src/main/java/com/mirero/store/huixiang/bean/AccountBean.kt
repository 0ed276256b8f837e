/*
 * Gson model of a user account as the server sends it, carrying profile, balance, merchant and
 * order-count data. Values such as point and balance arrive as Strings, so they need parsing
 * before any arithmetic.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * SerializedName maps the server keys num1 to num4 onto readable order-count properties, so the
 * Kotlin names can change freely but those key strings must stay as they are.
 */
class AccountBean(
    @SerializedName("id") val id:String,//主体ID
    @SerializedName("login_timestamp") val login_timestamp:Long,//登录时间戳
    @SerializedName("point") val point:String,//积分
    @SerializedName("balance") val balance:String,//余额
    @SerializedName("account") val account:String,//账户
    @SerializedName("phone") val phone:String,//手机
    @SerializedName("nick_name") val nick_name:String,
    @SerializedName("real_name") val real_name:String,
    @SerializedName("store_id") val store_id:String,//商家ID
    @SerializedName("avatar_url") val avatar_url:String,//头像
    @SerializedName("favorite_num") val favorite_num:Int,//收藏数
    @SerializedName("coupon_num") val coupon_num:Int,//优惠券数
    @SerializedName("store_state") val store_state:String,//商家状态
    @SerializedName("identity") val identity:Int,//身份状态, 1: 顾客,2:商家,3审核中
    @SerializedName("identity_text") val identity_text:String,//身份备注
    @SerializedName("card_num") val card_num:String,//车牌号
    @SerializedName("card_qr_code") val card_qr_code:String,//二维码
    @SerializedName("num1") val to_pay_num:Int,//待付款
    @SerializedName("num2") val to_ship_num:Int,//待发货
    @SerializedName("num3") val to_receive_num:Int,//待收货
    @SerializedName("num4") val to_comment_num:Int //待评价
) : Serializable{
}
