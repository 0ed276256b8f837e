/*
 * Gson model of a saved bank card. Selection is an Int flag, not a Boolean, so code must compare
 * it against the server's numeric values.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BankCardBean(
    @SerializedName("id") val id : String,//银行卡ID
    @SerializedName("bank_name") val bank_name : String,//名称
    @SerializedName("card") val card : String,//卡号
    @SerializedName("selected") val selected : Int,//状态,1:选中,2不选中
    @SerializedName("cardholder") val cardholder : String,//卡主
    @SerializedName("phone") val phone : String//手机
):Serializable{
}
