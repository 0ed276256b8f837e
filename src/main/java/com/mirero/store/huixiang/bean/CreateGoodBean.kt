/*
 * Holds one chosen spec of a commodity as settable fields with defaults, each named in JSON by
 * @SerializedName.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CreateGoodBean : Serializable {

    @SerializedName(value = "specPrice")
    var specPrice: Double = 0.0

    @SerializedName(value = "commodityId")
    var commodityId: String = ""

    @SerializedName(value = "specId")
    var specId: String = ""

    @SerializedName(value = "scid")
    var scid: String = ""

    @SerializedName(value = "commodityName")
    var commodityName: String = ""

    @SerializedName(value = "commodityImg")
    var commodityImg: String = ""

    @SerializedName(value = "specName")
    var specName: String = ""

    /**
     * selectNum starts at 1, not 0, so a new instance already counts one unit, and Gson, building
     * through the no-argument constructor, keeps that 1 when the key is missing.
     */
    @SerializedName(value = "selectNum")
    var selectNum: Int = 1

}
