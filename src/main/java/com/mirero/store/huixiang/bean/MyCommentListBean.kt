/*
 * Carries one comment record parsed from JSON by Gson: store and goods identity, a numeric score,
 * the comment and reply texts with their times, and a list of image strings.
 */
package com.mirero.store.huixiang.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson builds this object without running this constructor, so an absent key leaves a non-null
 * String or List property null and sets score to 0.
 */
class MyCommentListBean(
    @SerializedName(value = "store_id")
    val store_id:String,
    @SerializedName(value = "store_name")
    val store_name:String,
    @SerializedName(value = "goods_id")
    val goods_id:String,
    @SerializedName(value = "goods_name")
    val goods_name:String,
    @SerializedName(value = "goods_cover")
    val goods_cover:String,
    @SerializedName(value = "score")
    val score:Float,
    @SerializedName(value = "comment")
    val comment:String,
    @SerializedName(value = "comment_time")
    val comment_time:String,
    @SerializedName(value = "answer")
    val answer:String,
    @SerializedName(value = "answer_time")
    val answer_time:String,
    @SerializedName(value = "images")
    val images:List<String>
):Serializable
