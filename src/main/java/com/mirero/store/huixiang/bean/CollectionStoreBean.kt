/*
 * Gson model of a favorited store; like the product version, it adds mutable isEdit and isSelected
 * flags beside the server fields.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CollectionStoreBean (
    @SerializedName("id") val id : String,
    @SerializedName("name") val name : String,//名称
    @SerializedName("logo") val logo : String,
    @SerializedName("fans") val fans : String,
    var isEdit :Boolean,
    var isSelected :Boolean
): Serializable{
}
