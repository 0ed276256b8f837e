/*
 * Holds a store's id, name, logo and phone number as read-only strings that Gson fills from the
 * keys named in each annotation.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EmployeeStoreBean(
    //id 店铺ID
    @SerializedName("id")
    val id: String,

    //	name    店铺名称
    @SerializedName("name")
    val name: String,

    //logo 店铺图标
    @SerializedName("logo")
    val logo: String,

    //	telephone    店铺电话
    @SerializedName("telephone")
    val telephone: String,
) : Serializable
