package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**抽奖结果的参数*/
class LotteryResultBean(
        @SerializedName("winningnumber") val winningnumber: String,
        @SerializedName("starttime") val starttime: String,
        @SerializedName("endtime") val endtime: String,
        @SerializedName("iswin") val iswin: Int,
        @SerializedName("peoplenums") val peoplenums: String
) : Serializable
