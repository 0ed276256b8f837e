/*
 * Has the same parent-and-children shape as TypeListBean but without img_url, holding
 * TypeManageChildBean children. isSelect is a var flag that defaults to false.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TypeManageBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("parent_id")
    val parent_id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("children")
    val children: List<TypeManageChildBean>,
    var isSelect: Boolean = false
) : Serializable
