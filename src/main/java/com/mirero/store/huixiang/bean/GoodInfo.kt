/*
 * Holds one product's details as read by Gson: price and stock, the slider and body string lists,
 * sale status, comment counts, and flags for collection and ownership. All fields are read-only,
 * so a change such as toggling collection needs a new object or a fresh read.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Counts come in mixed types: sales_volume and comment_volume are Int while goodnums and badnums
 * are String, and sale_status comes with its own separate text.
 */
class GoodInfo(
    //商品id
    @SerializedName("id")
    val id: String,

    //	城市id
    @SerializedName("city_id")
    val city_id: String,

    //	名称
    @SerializedName("name")
    val name: String,

    //	副标题
    @SerializedName("subtitle")
    val subtitle: String,

    //	商品价格
    @SerializedName("sale_price")
    val sale_price: Double,

    //	规格
    @SerializedName("spec_title")
    val spec_title: String,

    //	封面图
    @SerializedName("cover")
    val cover: String,

    //	销量
    @SerializedName("sales_volume")
    val sales_volume: Int,

    //	库存
    @SerializedName("stock_volume")
    val stock_volume: Int,

    //	轮播图
    @SerializedName("slider")
    val slider: List<String>,

    //	商品详情
    @SerializedName("body")
    val body: List<String>,

    //	商品状态
    @SerializedName("sale_status")
    val sale_status: Int,

    //	商品状态文案
    @SerializedName("sale_status_text")
    val sale_status_text: String,

    //	评论总数
    @SerializedName("comment_volume")
    val comment_volume: Int,

    //	是否收藏
    @SerializedName("iscollect")
    val iscollect: String,

    //	好评数量
    @SerializedName("goodnums")
    val goodnums: String,

    //	差评数量
    @SerializedName("badnums")
    val badnums: String,

    //	是否是创建者
    @SerializedName("own")
    val own: Int,
) : Serializable
