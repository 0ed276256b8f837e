/*
 * Gson-bound entry of three Strings, id, name and initial, each read from the JSON key of the same
 * name.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OrdinaryBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("initial")
    val initial: String
) : Serializable
