package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**首页数据信息*/
class HomeDataBean(@SerializedName("city")
                   val city: HomeCity,//城市名称
                   @SerializedName("banners")
                   val banners: List<BannerList>,//banner列表数据
                   @SerializedName("channels")
                   val channels: List<ChannelList>,//频道列表数据
                   @SerializedName("sales_ranking")
                   val sales_ranking: List<RankList>,//销售排行榜数据
                   @SerializedName("lotter")
                   val lotter: lotterBean,//抽奖数据
                   @SerializedName("power_activity")
                   val power_activity: PowerActivity,//权益活动数据
                   @SerializedName("boutique_area")
                   val boutique_area: AreaBean,//精品专区数据
                   @SerializedName("integral_area")
                   val integral_area: AreaBean,//积分专区数据
                   @SerializedName("discount_area")
                   val discount_area: AreaBean//消费卡专区数据
) : Serializable
