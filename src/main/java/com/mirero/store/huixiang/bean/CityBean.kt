/*
 * Gson model of the city payload, split into a hot list and a full list.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CityBean (
    @SerializedName("hot") val hot: List<HotList>,//热门城市
    @SerializedName("ordinary") val ordinary: List<OrdinaryList>//所有城市
):Serializable{
}
