/*
 * Is the leaf of TypeManageBean's children list and holds only id, parent_id and name, as parsed
 * by Gson.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TypeManageChildBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("parent_id")
    val parent_id: String,
    @SerializedName("name")
    val name: String
) : Serializable
