package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**筛选参数的子项*/
class FiltrateChildBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("selected")
    var selected: Boolean = false
) : Serializable {
    /**已确认的选择*/
    var realSelected: Boolean = false
}
