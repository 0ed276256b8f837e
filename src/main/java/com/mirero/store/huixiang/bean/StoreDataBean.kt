/*
 * Holds a store's profile parsed from JSON by Gson, with each property bound to the snake_case key
 * named in its SerializedName annotation. Because it is Serializable, the whole object can be
 * written with Java serialization, for example as an Intent extra.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is val, so changing a store's data means building a new instance.
 */
class StoreDataBean(
    @SerializedName("name")
    val name: String,
    @SerializedName("corp_contact")
    val corp_contact: String,
    @SerializedName("corp_phone")
    val corp_phone: String,
    @SerializedName("city_id")
    val city_id: String,
    @SerializedName("city_name")
    val city_name: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("sale_type_name")
    val sale_type_name: String,
    @SerializedName("sale_type")
    val sale_type: String,
    @SerializedName("logo")
    val logo: String,
    @SerializedName("license")
    val license: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("bank_card_total")
    val bank_card_total: Int,
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("longitude")
    val longitude: Double
) : Serializable
