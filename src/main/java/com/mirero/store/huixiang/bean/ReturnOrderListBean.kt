package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One return order with its goods lines; the amount stays a string, the three state fields are Int
 * codes, and returnordersubstate 0 means no sub-state.
 */
class ReturnOrderListBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("returnno")
    val returnno: String,
    @SerializedName("storeid")
    val storeid: String,
    @SerializedName("storename")
    val storename: String,
    @SerializedName("amountapplication")//申请金额
    val amountapplication: String,
    @SerializedName("returnstate")//退货单主状态 1-待确认 2 待用户操作 3 再次申请 4 拒绝取消 5 完成
    val returnstate:Int,
    @SerializedName("returnordertype")//退货单主类型 1-仅退款 2 -退货/款
    val returnordertype:Int,
    @SerializedName("returnordersubstate")//退货子状态 0 无 1 待确认 2 待退货 3 待收货 4不确认退货 5 确认退货 6 不确认退款 7 确认退款
    val returnordersubstate:Int,
    @SerializedName("storetel")//楼管电话
    val storetel:String,
    @SerializedName("order_infos")
    val order_infos: List<ReturnOrderInfo>
):Serializable
